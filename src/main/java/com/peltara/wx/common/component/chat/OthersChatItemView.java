/*
 * Renders one incoming chat message: the sender's avatar and nickname plus at most one content
 * panel (text, image, voice, file or map), chosen by message.fileType. onFinishInflate looks up
 * the children and creates one OptionsDialog per item view. initMessage then fills the view for
 * each message, so it must come after inflation and may be called again when the view is reused. A
 * long press on the balloon opens the dialog, whose copy and delete choices come back through
 * onItemClick. A tap on the avatar opens the friend's detail screen.
 */
package com.peltara.wx.common.component.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.component.dialog.OptionsDialog;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;

public class OthersChatItemView extends RelativeLayout implements
		OptionsDialog.OnOperationListener, View.OnLongClickListener, View.OnClickListener {
	View others_chat_balloon;
	EmoticonsTextView others_text;
	WebImageView others_headImageView;
	ChatWebImageView others_image_layout;
	ChatVoiceView others_voice_layout;
	ChatFileView others_file_layout;
	ChatMapView others_map_layout;
	public Message message;
	/**
	 * Receives the message when delete is chosen. It is set through setOnMessageDeleteListenter
	 * and must be non-null before delete is tapped.
	 */
	ChatListView.OnMessageDeleteListenter OnMessageDeleteListenter;
	OptionsDialog optionsDialog;
	TextView othersName;
	public Context _context;
	Friends others;

	public OthersChatItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
	}

	public OthersChatItemView(Context context) {
		super(context);
		this._context = context;
	}

	public OthersChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._context = context;
	}

	@Override
	public void onFinishInflate() {
		others_chat_balloon = findViewById(R.id.others_chat_balloon);
		others_text = (EmoticonsTextView) findViewById(R.id.others_text);
		othersName = (TextView) findViewById(R.id.othersName);
		others_headImageView = (WebImageView) findViewById(R.id.others_headImageView);
		others_image_layout = (ChatWebImageView) findViewById(R.id.others_image_layout);
		others_voice_layout = (ChatVoiceView) findViewById(R.id.others_voice_layout);
		others_file_layout = (ChatFileView) findViewById(R.id.others_file_layout);
		others_map_layout = (ChatMapView) findViewById(R.id.others_map_layout);
		others_chat_balloon.setOnLongClickListener(this);
		// The dialog is created once and reused for every message this view later shows.
		optionsDialog = new OptionsDialog(_context);
		optionsDialog.setOperationListener(this);
		others_headImageView.setOnClickListener(this);
		super.onFinishInflate();
	}

	public void initMessage(Message message, User self, Friends others) {
		this.message = message;
		this.others = others;
		// The balloon's click handler is cleared first because a reused view may still carry the
		// previous message's panel listener; the matching branch below sets the new one.
		others_chat_balloon.setOnClickListener(null);
		others_headImageView.load(
				Constant.BuildIconUrl.geIconUrl(others.icon),
				R.drawable.icon_head_default);
		othersName.setText(others.nick);
		others_headImageView.setOnClickListener(this);
		// All panels start hidden, so a fileType other than empty or "0" through "4" leaves every
		// panel hidden and the balloon without a click handler.
		others_text.setVisibility(View.GONE);
		others_image_layout.setVisibility(View.GONE);
		others_voice_layout.setVisibility(View.GONE);
		others_file_layout.setVisibility(View.GONE);
		others_map_layout.setVisibility(View.GONE);
		if ("1".equals(message.fileType)) {
			others_image_layout.setVisibility(View.VISIBLE);
			others_image_layout.initViews(message);
			others_chat_balloon.setOnClickListener(others_image_layout);
		}
		if ("2".equals(message.fileType)) {
			others_voice_layout.setVisibility(View.VISIBLE);
			// The flag tells the voice panel whether the sender is the current user's account.
			others_voice_layout.initView(message.sender.equals(self.account),
					message);
			others_chat_balloon.setOnClickListener(others_voice_layout);
		}
		if ("3".equals(message.fileType)) {
			others_file_layout.setVisibility(View.VISIBLE);
			others_file_layout.initView(message);
			others_chat_balloon.setOnClickListener(others_file_layout);
		}
		if ("4".equals(message.fileType)) {
			others_map_layout.setVisibility(View.VISIBLE);
			others_map_layout.initViews(message);
			others_chat_balloon.setOnClickListener(others_map_layout);
		}
		if (StringUtils.isEmpty(message.fileType)
				|| "0".equals(message.fileType)) {
			others_voice_layout.setVisibility(View.GONE);
			others_file_layout.setVisibility(View.GONE);
			others_image_layout.setVisibility(View.GONE);
			others_text.setVisibility(View.VISIBLE);
			// Text messages get emoticon size 30 before the content is set.
			others_text.setFaceSize(30);
			others_text.setText(message.content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.others_headImageView:
			FriendDetailActivity.startActivity(getContext(), others.account,
					null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v) {
		optionsDialog.dismiss();
		// The dialog is dismissed before either action. Copy places the raw message content on the
		// clipboard as plain text with no label.
		if (v.getId() == R.id.copy) {
			ClipboardManager cmb = (ClipboardManager) _context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// 将文本内容放到系统剪贴板里。
			cmb.setPrimaryClip(ClipData.newPlainText(null, message.content));
		}
		if (v.getId() == R.id.delete) {
			OnMessageDeleteListenter.onDelete(message);
		}
	}

	public void setOnMessageDeleteListenter(
			ChatListView.OnMessageDeleteListenter onMessageDeleteListenter) {
		this.OnMessageDeleteListenter = onMessageDeleteListenter;
	}

	@Override
	public boolean onLongClick(View arg0) {
		optionsDialog.show();
		// Copy is hidden for any fileType other than an empty one or "0".
		if (!(StringUtils.isEmpty(message.fileType) || "0".equals(message.fileType))) {
			optionsDialog.hide(R.id.copy);
		} else {
			// Copy must be shown again explicitly, since an earlier non-text message may have
			// hidden it in this same reused dialog.
			optionsDialog.findViewById(R.id.copy).setVisibility(View.VISIBLE);
		}
		// Returning true consumes the long press, so releasing the touch does not also run
		// the balloon's click listener.
		return true;
	}

	public void setFontSize(float fontSize) {
		// Only the text panel's size changes. The value goes to TextView.setTextSize, so it is
		// read in scaled pixels.
		others_text.setTextSize(fontSize);
	}
}
