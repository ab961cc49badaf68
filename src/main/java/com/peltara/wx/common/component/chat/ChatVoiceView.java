package com.peltara.wx.common.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.common.app.GlobalVoicePlayer;
import com.peltara.wx.entity.Message;

/**
 * Chat bubble body for a voice message: a speaker icon and the length in seconds (the message
 * content), the icon on the bubble's outer side (right for one's own messages). A click plays the
 * voice file (the message file) through GlobalVoicePlayer, or stops it while it plays; the icon
 * shows a pause sign while it plays.
 */
public class ChatVoiceView extends LinearLayout implements View.OnClickListener,
		GlobalVoicePlayer.OnVoicePlayListener {

	Context _context;
	Message message;
	ImageView voiceIcon;
	TextView voiceLength;

	public ChatVoiceView(Context context) {
		super(context);
		this._context = context;
	}

	public ChatVoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
	}

	public ChatVoiceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._context = context;
	}

	/**
	 * @param isSelf
	 *            whether the signed-in account sent the message
	 */
	public void initView(boolean isSelf, Message message) {
		this.message = message;
		// Clears the views of an earlier message, as rows are reused.
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);

		voiceIcon = new ImageView(_context);
		voiceLength = new TextView(_context);
		// 语音时长（秒）
		voiceLength.setText(message.content + "\"");
		voiceLength.setTextColor(Color.DKGRAY);
		voiceLength.setPadding(padding, 0, padding, 0);
		if (isSelf) {
			addView(voiceLength);
			addView(voiceIcon);
		} else {
			addView(voiceIcon);
			addView(voiceLength);
		}
		showPlaying(GlobalVoicePlayer.getPlayer().isPlaying(message.file));
	}

	private void showPlaying(boolean playing) {
		voiceIcon.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_lock_silent_mode_off);
	}

	@Override
	public void onClick(View v) {
		GlobalVoicePlayer player = GlobalVoicePlayer.getPlayer();
		if (player.isPlaying(message.file)) {
			player.stop();
		} else {
			// A file not yet in the cache is downloaded first; the icon shows the playing state
			// from the click on.
			player.play(message.file, this);
			showPlaying(player.isPlaying(message.file));
		}
	}

	@Override
	public void onPlayStart(String file) {
		if (message != null && file.equals(message.file)) {
			showPlaying(true);
		}
	}

	@Override
	public void onPlayStop(String file) {
		// The row may show another message by now.
		if (message != null && file.equals(message.file)) {
			showPlaying(false);
		}
	}
}
