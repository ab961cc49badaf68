/*
 * Renders one chat message in a balloon and drives its sending. sendMessage binds a Message: it
 * stores it as the view's tag, shows the content view matching fileType, routes balloon taps to
 * that view, and shows a progress bar or error icon from the status; a status of "0" starts
 * doSend. doSend persists the message, marks it "1", broadcasts the change and posts it over HTTP,
 * and onMessageSended reports the result onto whichever view now holds that message. A long press
 * opens an options dialog for copy and delete, and a tap on the avatar opens the sender's details.
 */
package com.peltara.wx.common.component.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.GlobalMediaPlayer;
import com.peltara.wx.common.component.dialog.OptionsDialog;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.messagesender.MessageSenderBaseHttp;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.manager.MessageDBManager;

public class ChatItemView extends RelativeLayout implements MessageSenderBaseHttp.OnMessageSendCallBack, View.OnLongClickListener, OptionsDialog.OnOperationListener, View.OnClickListener {

    public Context context;
    /**
     * 消息气泡
     */
    View my_chat_balloon;
    /**
     * 错误图标
     */
    View erroricon;
    /**
     * 发送中的等待
     */
    View sendProgressbar;
    /**
     * 用户头像
     */
    WebImageView my_headImageView;
    /**
     * 文字内容
     */
    private EmoticonsTextView my_text;
    /**
     * 图片内容
     */
    ChatWebImageView my_image_layout;
    /**
     * 语音
     */
    ChatVoiceView my_voice_layout;
    /**
     * 文件
     */
    ChatFileView my_file_layout;
    /**
     * 地图
     */
    ChatMapView my_map_layout;

    /**
     * Holds the sender of the latest send; each doSend replaces it with a new one for the current
     * message.
     */
    MessageSenderBaseHttp requester;
    OptionsDialog optionsDialog;
    //消息删除的监听器
    private ChatListView.OnMessageDeleteListenter OnMessageDeleteListenter;

    /**
     * Must be set before the user picks delete in the options dialog, since onItemClick calls it
     * without a null check.
     */
    public void setOnMessageDeleteListenter(ChatListView.OnMessageDeleteListenter onMessageDeleteListenter) {
        OnMessageDeleteListenter = onMessageDeleteListenter;
    }

    @Override
    public void onFinishInflate() {
        // The child views are looked up here, after inflation, because they do not exist when the
        // constructors run.
        my_chat_balloon = findViewById(R.id.my_chat_balloon);
        my_chat_balloon.setOnClickListener(null);
        erroricon = findViewById(R.id.erricon);
        sendProgressbar = findViewById(R.id.sendingProgressbar);
        my_headImageView = (WebImageView) findViewById(R.id.my_headImageView);
        my_text = (EmoticonsTextView) findViewById(R.id.my_text);
        my_image_layout = (ChatWebImageView) findViewById(R.id.my_image_layout);
        my_voice_layout = (ChatVoiceView) findViewById(R.id.my_voice_layout);
        my_file_layout = (ChatFileView) findViewById(R.id.my_file_layout);
        my_map_layout = (ChatMapView) findViewById(R.id.my_map_layout);
        super.onFinishInflate();

        my_chat_balloon.setOnLongClickListener(this);
        // Built with the context kept by the constructor, which has already run by the time
        // inflation finishes.
        optionsDialog = new OptionsDialog(context);
        optionsDialog.setOperationListener(this);

        my_headImageView.setOnClickListener(this);
    }

    public ChatItemView(Context context) {
        super(context);
        this.context = context;
    }

    public ChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChatItemView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void sendMessage(Message message, User user, Friends firend) {
        // The tag is the single source of the bound message: doSend, onLongClick, onItemClick and
        // onClick all read it back from here.
        setTag(message);
        // Every content view is hidden first so a view reused for another message type shows only
        // the one chosen below.
        my_text.setVisibility(View.GONE);
        my_image_layout.setVisibility(View.GONE);
        my_voice_layout.setVisibility(View.GONE);
        my_file_layout.setVisibility(View.GONE);
        my_map_layout.setVisibility(View.GONE);
        my_headImageView.load(Constant.BuildIconUrl.geIconUrl(user.icon), R.drawable.icon_head_default);

        // fileType picks the content view: "1" image, "2" voice, "3" file, "4" map, "0" plain
        // text; for the media types the balloon's click is handed to that view.
        if ("1".equals(message.fileType)) {
            my_image_layout.setVisibility(View.VISIBLE);
            my_image_layout.initViews(message);
            my_chat_balloon.setOnClickListener(my_image_layout);
        }

        if ("2".equals(message.fileType)) {
            my_voice_layout.setVisibility(View.VISIBLE);
            my_voice_layout.initView(message.sender.equals(user.account), message);
            my_chat_balloon.setOnClickListener(my_voice_layout);
        }

        if ("3".equals(message.fileType)) {
            my_file_layout.setVisibility(View.VISIBLE);
            my_file_layout.initView(message);
            my_chat_balloon.setOnClickListener(my_file_layout);
        }

        if ("4".equals(message.fileType)) {
            my_map_layout.setVisibility(View.VISIBLE);
            my_map_layout.initViews(message);
            my_chat_balloon.setOnClickListener(my_map_layout);
        }

        if ("0".equals(message.fileType)) {
            my_text.setVisibility(View.VISIBLE);
            my_chat_balloon.setOnClickListener(null);
            my_text.setFaceSize(30);
            my_text.setText(message.content);
        }

        // Status "1" shows the sending spinner and "-2" shows a tappable error icon that resends;
        // other values hide both.
        if ("1".equals(message.getStatus())) {
            sendProgressbar.setVisibility(View.VISIBLE);
        } else {
            sendProgressbar.setVisibility(View.GONE);
        }
        if ("-2".equals(message.getStatus())) {
            erroricon.setVisibility(View.VISIBLE);
            erroricon.setOnClickListener(this);
        } else {
            erroricon.setVisibility(View.GONE);
        }
        // Only a "0" message is sent on binding; doSend moves it to "1", so binding it again later
        // shows the spinner instead of sending twice.
        if ("0".equals(message.getStatus())) {
            doSend();
        }
    }

    private void doSend() {
        Message message = (Message) getTag();
        // The message is saved first and its status is then written as "1" by gid, so the stored
        // copy and the tag both show the send as in flight.
        MessageDBManager.getManager().saveMessage(message);
        this.sendProgressbar.setVisibility(View.VISIBLE);
        this.erroricon.setVisibility(View.GONE);
        message.status = "1";
        MessageDBManager.getManager().updateStatusById(message.getGid(), "1");
        setTag(message);
        // The broadcast tells MessageListFragment listeners about the status change before the
        // request starts.
        Intent intent = new Intent();
        intent.putExtra(Message.NAME, message);
        intent.setAction(MessageListFragment.ACTION_SEND_STATUS);
        context.sendBroadcast(intent);
        // This view is passed as the callback, so onMessageSended runs on it once the HTTP send
        // ends.
        requester = new MessageSenderBaseHttp(message, this);
        requester.send();
    }

    @Override
    public void onMessageSended(Message msg, boolean success) {
        ChatItemView myChatItemView = this;
        // By the time the send ends this view may show another message, so the view whose tag
        // equals msg is looked up among the grandparent's descendants; if the view is detached or
        // no match is found, this view is updated instead.
        if (getParent() != null && getParent().getParent() != null) {
            View view = ((View) getParent().getParent()).findViewWithTag(msg);
            if (view != null && view instanceof ChatItemView) {
                myChatItemView = (ChatItemView) view;
            }
        }
        // On success the error icon is cleared and the sent sound plays; the spinner is hidden in
        // both cases below.
        if (success) {
            myChatItemView.erroricon.setVisibility(View.GONE);
            GlobalMediaPlayer.getPlayer().start(R.raw.sent_message);
        } else {
            myChatItemView.erroricon.setVisibility(View.VISIBLE);
            // the icon resends on a tap, as when a failed message is bound
            myChatItemView.erroricon.setOnClickListener(myChatItemView);
        }
        Intent intent = new Intent();
        intent.putExtra(Message.NAME, msg);
        intent.setAction(MessageListFragment.ACTION_SEND_STATUS);
        context.sendBroadcast(intent);
        // Hidden last, after the status broadcast, on the view that holds msg.
        myChatItemView.sendProgressbar.setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View v) {
        Message message = (Message) getTag();
        optionsDialog.show();
        // Copy is offered only for text messages (fileType "0"); the item is shown again
        // explicitly because the same dialog is reused across presses.
        if (!"0".equals(message.fileType)) {
            optionsDialog.hide(R.id.copy);
        } else {
            optionsDialog.findViewById(R.id.copy).setVisibility(View.VISIBLE);
        }
        // The press is marked as handled.
        return true;
    }

    @Override
    public void onItemClick(View v) {
        //获取当前消息对象
        Message message = (Message) getTag();
        optionsDialog.dismiss();
        // The message content is put on the clipboard as plain text with no label.
        if (v.getId() == R.id.copy) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, message.content));
        }

        // Deleting is left to the listener; this view does not remove itself.
        if (v.getId() == R.id.delete) {
            OnMessageDeleteListenter.onDelete(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the error icon resends the tagged message through the same path as a first
            // send.
            case R.id.erricon:
                doSend();
                break;
            // Opens the detail screen of the message's sender.
            case R.id.my_headImageView:
                Message message = (Message) getTag();
                FriendDetailActivity.startActivity(getContext(), message.sender, null);
                break;
        }
    }

    /**
     * Only the text view takes the size; image, voice, file and map content are unaffected.
     */
    public void setFontSize(float FontSize) {
        my_text.setTextSize(FontSize);
    }
}
