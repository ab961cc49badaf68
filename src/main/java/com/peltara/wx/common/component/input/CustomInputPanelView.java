/*
 * Extends the basic chat input bar with a voice mode, a tool panel, and launchers for the camera,
 * photo picking, file choice and map location. The base class's onFinishInflate looks up the text
 * box, emoticon panel, send button and keyboard service; after that, this class attaches its own
 * click handling to the extra buttons and replaces the base click, focus and text-change handlers.
 * The screen switches between text mode, which shows the text box plus either the send button or
 * the voice switch, and voice mode, which shows the voice button plus the keyboard switch. Opening
 * the emoticon panel closes the tool panel and the reverse, so at most one is open. Every launcher
 * casts the context to Activity, so the view must be inflated inside an Activity.
 */
package com.peltara.wx.common.component.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.emotico.EmoticoPanelView;
import com.peltara.wx.common.multiphotos.imageloader.SelectPhotosActivity;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.message.chat.FileChoiceActivity;
import com.peltara.wx.message.chat.MapLocationActivity;

import java.io.File;

public class CustomInputPanelView extends SimpleInputPanelView implements
        EmoticoPanelView.OnEmoticoSelectedListener, View.OnFocusChangeListener {

    public CustomInputPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }

    @Override
    public void onFinishInflate() {
        // The base call must come first: it fills messageEditText, emoticoPanelView, sendButton
        // and inputMethodManager, which every handler here dereferences.
        super.onFinishInflate();

        // Every listener points at this view, so each tap is dispatched through the overridden
        // onClick below; the base class already registered the send button and text box the same
        // way.
        findViewById(R.id.chat_emotion).setOnClickListener(this);
        findViewById(R.id.chat_aio_tool).setOnClickListener(this);
        findViewById(R.id.tool_camera).setOnClickListener(this);
        findViewById(R.id.tool_photo).setOnClickListener(this);
        findViewById(R.id.tool_file).setOnClickListener(this);
        findViewById(R.id.tool_location).setOnClickListener(this);
        findViewById(R.id.voiceSwitchButton).setOnClickListener(this);
        findViewById(R.id.keyboardSwitchButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 表情
            case R.id.chat_emotion:
                if (emoticoPanelView.getVisibility() == View.VISIBLE) {
                    emoticoPanelView.setVisibility(View.GONE);
                } else {
                    emoticoPanelView.setVisibility(View.VISIBLE);
                    // Opening the emoticon panel closes the tool panel and the soft keyboard, so
                    // only one of them fills the area below the text box.
                    findViewById(R.id.panelAioTool).setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // These steps run whether the panel was opened or closed, and they leave voice
                // mode. The voice switch is forced visible only when the trimmed text is empty,
                // e.g. "  " trims to "" so it appears; for "hi" it keeps the state onTextChanged
                // last gave it.
                messageEditText.setVisibility(View.VISIBLE);
                findViewById(R.id.keyboardSwitchButton).setVisibility(View.GONE);
                findViewById(R.id.voiceButton).setVisibility(View.GONE);
                if (StringUtils.isEmpty(messageEditText.getText().toString().trim())) {
                    findViewById(R.id.voiceSwitchButton).setVisibility(View.VISIBLE);
                }
                break;
            // 发送更多
            case R.id.chat_aio_tool:
                if (findViewById(R.id.panelAioTool).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.panelAioTool).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.panelAioTool).setVisibility(View.VISIBLE);
                    emoticoPanelView.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(
                            messageEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Same exit from voice mode as in the emoticon case.
                messageEditText.setVisibility(View.VISIBLE);
                findViewById(R.id.keyboardSwitchButton).setVisibility(View.GONE);
                findViewById(R.id.voiceButton).setVisibility(View.GONE);
                if (StringUtils.isEmpty(messageEditText.getText().toString()
                        .trim())) {
                    findViewById(R.id.voiceSwitchButton).setVisibility(
                            View.VISIBLE);
                }
                break;
            case R.id.sendMessageButton:
                // There is no emptiness check here, because onTextChanged shows the send button
                // only for non-empty text. The listener is used without a null check, so
                // setOnOperationListener must have been called first.
                sendContentActionListener.onSendContent(messageEditText.getText().toString());
                break;
            // 语音切换
            case R.id.voiceSwitchButton:
                // Voice mode hides the text box, both panels and the voice switch, shows the voice
                // button and the keyboard switch that leads back, and drops the soft keyboard.
                messageEditText.setVisibility(View.GONE);
                emoticoPanelView.setVisibility(View.GONE);
                findViewById(R.id.panelAioTool).setVisibility(View.GONE);
                findViewById(R.id.keyboardSwitchButton).setVisibility(View.VISIBLE);
                findViewById(R.id.voiceButton).setVisibility(View.VISIBLE);
                messageEditText.setVisibility(View.GONE);
                findViewById(R.id.voiceSwitchButton).setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // 键盘切换 voiceButton
            case R.id.keyboardSwitchButton:
                // Returns to text mode without reopening the soft keyboard or either panel.
                messageEditText.setVisibility(View.VISIBLE);
                findViewById(R.id.keyboardSwitchButton).setVisibility(View.GONE);
                findViewById(R.id.voiceButton).setVisibility(View.GONE);
                findViewById(R.id.voiceSwitchButton).setVisibility(View.VISIBLE);
                break;
            // 编辑框获取焦点
            case R.id.messageEditText:
                // Tapping the text box closes both panels so the keyboard can take their place.
                emoticoPanelView.setVisibility(View.GONE);
                findViewById(R.id.panelAioTool).setVisibility(View.GONE);
                break;
            case R.id.tool_camera:
                // The file name is the current time in milliseconds, e.g. 12345 gives
                // CACHE_DIR/12345.jpg. With EXTRA_OUTPUT the camera writes the image to that file,
                // so the path is kept in photoFile; the result comes back under request code 1.
                photoFile = new File(Constant.CACHE_DIR + "/" + System.currentTimeMillis() + ".jpg");
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageCaptureIntent.putExtra("orientation", 0);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                ((Activity) _context).startActivityForResult(imageCaptureIntent, 1);
                break;
            case R.id.tool_photo:
                SelectPhotosActivity.startActivityForResult(((Activity) _context), 9, 2);
                break;
            case R.id.tool_file:
                // Results come back to the hosting Activity under request code 3; the location
                // picker below uses 4.
                Intent i2 = new Intent(_context, FileChoiceActivity.class);
                ((Activity) _context).startActivityForResult(i2, 3);
                break;
            case R.id.tool_location:
                Intent i3 = new Intent(_context, MapLocationActivity.class);
                ((Activity) _context).startActivityForResult(i3, 4);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The base class registered this view as the text box's focus listener, so gaining focus
        // closes the tool panel as well as the emoticon panel; losing focus changes nothing.
        if (hasFocus) {
            emoticoPanelView.setVisibility(View.GONE);
            findViewById(R.id.panelAioTool).setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit because the base class added this view as a TextWatcher. In voice
        // mode the text box is hidden and the buttons are left alone. Non-empty text swaps the
        // voice switch for the send button; empty text, e.g. after deleting the last character,
        // swaps them back.
        if (messageEditText.getVisibility() == View.VISIBLE) {
            if (!StringUtils.isEmpty(s)) {
                findViewById(R.id.voiceSwitchButton).setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.voiceSwitchButton).setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes both panels and the keyboard but, unlike hide, keeps the text, the hint and the bar
     * itself visible.
     */
    public void reset() {
        emoticoPanelView.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        findViewById(R.id.panelAioTool).setVisibility(View.GONE);
    }

    /**
     * Replaced on each camera tap and never cleared here; it is the only record of where the last
     * capture was requested.
     */
    public File photoFile;
}
