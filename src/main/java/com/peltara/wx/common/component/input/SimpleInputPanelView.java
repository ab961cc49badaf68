/*
 * Builds a chat input bar from a text box, a send button and an emoticon panel, all looked up by
 * id once the layout is inflated. Taps on the emoticon button, the send button and the text box
 * all go to one onClick, and focus and text changes also come back to this view. An emoticon
 * chosen in the panel is inserted as an image span at the cursor. Text leaves the view only
 * through the single OnSendContentActionListener set by setOnOperationListener. onFinishInflate
 * must have run before show, hide, setHint, setContent or any handler, since they all use the
 * fields it fills.
 */
package com.peltara.wx.common.component.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.emotico.EmoticoPanelView;

public class SimpleInputPanelView extends LinearLayout implements View.OnClickListener,
        EmoticoPanelView.OnEmoticoSelectedListener, TextWatcher, View.OnFocusChangeListener {
    protected View chat_emotion;
    protected EmoticoPanelView emoticoPanelView;
    protected InputMethodManager inputMethodManager;
    protected EditText messageEditText;
    protected View sendButton;
    protected Context _context;
    // 本身更改数据标识
    protected boolean isChangeSelf = false;

    protected OnSendContentActionListener sendContentActionListener;

    public SimpleInputPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    public void toggleVisible() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        // The panel is shown before focus is taken so the forced soft keyboard attaches to the text box.
        setVisibility(View.VISIBLE);
        messageEditText.requestFocus();
        inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    public void hide() {
        // Hint and text are cleared before hiding, so the next show starts empty; clearing the
        // text also fires the TextWatcher callbacks.
        messageEditText.setHint(null);
        messageEditText.setText(null);
        emoticoPanelView.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        setVisibility(View.GONE);
    }


    /**
     * INVISIBLE and GONE both count as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }


    @Override
    public void onFinishInflate() {
        // 表情
        chat_emotion = findViewById(R.id.chat_emotion);
        chat_emotion.setOnClickListener(this);
        sendButton = findViewById(R.id.sendMessageButton);
        sendButton.setOnClickListener(this);
        messageEditText = (EditText) findViewById(R.id.messageEditText);
        emoticoPanelView = (EmoticoPanelView) findViewById(R.id.emoticoPanelView);

        emoticoPanelView.setOnEmoticoSelectedListener(this);

        messageEditText.addTextChangedListener(this);
        // Taken from the constructor's context, so it exists only after inflation finishes.
        inputMethodManager = ((InputMethodManager) _context
                .getSystemService(Context.INPUT_METHOD_SERVICE));

        // Focus and click both close the emoticon panel. Tapping a text box that already has focus
        // raises no focus change, so the click handler covers that case.
        messageEditText.setOnFocusChangeListener(this);
        messageEditText.setOnClickListener(this);
    }


    /**
     * Holds one listener, and a later call replaces the earlier one. One must be set before the
     * send button is tapped with text present.
     */
    public void setOnOperationListener(OnSendContentActionListener onSendContentListener) {
        sendContentActionListener = onSendContentListener;
    }

    // 发送消息等事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 表情
            case R.id.chat_emotion:
                if (emoticoPanelView.getVisibility() == View.VISIBLE) {
                    emoticoPanelView.setVisibility(View.GONE);
                } else {
                    emoticoPanelView.setVisibility(View.VISIBLE);
                    inputMethodManager.hideSoftInputFromWindow(messageEditText
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.sendMessageButton:
                // Empty text is never sent. The text is passed as a plain String, so emoticons
                // reach the listener as their code characters.
                if (!TextUtils.isEmpty(messageEditText.getText())) {
                    sendContentActionListener.onSendContent(messageEditText.getText().toString());
                }
                break;
            case R.id.messageEditText:
                emoticoPanelView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmoticoSelected(String emotico) {
        // The panel's delete key arrives as the string DELETE and is replayed as a key press, so
        // the text box deletes the character before the cursor.
        if ("DELETE".equals(emotico)) {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            messageEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
        } else {
            try {
                SpannableString spannableString = new SpannableString(emotico);
                // 设定图片Tag
                int emoticoId = MobileApplication.emoticonsIdMap.get(emotico);
                Drawable drawable = getResources().getDrawable(emoticoId);
                if (null != drawable) {
                    // 设定图片大小
                    int size = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
                    drawable.setBounds(0, 0, size, size);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // The image covers characters 0 to 5 of the code string, so codes are expected
                    // to be five characters long. A shorter code makes setSpan throw, and nothing
                    // is inserted.
                    spannableString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Inserted at the selection start, i.e. the cursor, and the code text stays in
                    // the Editable under the image.
                    messageEditText.getEditableText().insert(messageEditText.getSelectionStart(),
                            spannableString);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setHint(String hint) {
        messageEditText.setHint(hint);
    }

    public void setContent(String string) {
        // setText fires the TextWatcher callbacks, so a subclass's onTextChanged updates its
        // buttons for the new content.
        messageEditText.setText(string);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            emoticoPanelView.setVisibility(View.GONE);
        }
    }

    //回调接口，作为返回值
    public interface OnSendContentActionListener {
        /**
         * Receives the text box content as a plain string each time a send is accepted.
         */
        public void onSendContent(String content);
    }
}
