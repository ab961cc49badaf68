/*
 * Plays short notification sounds through one shared MediaPlayer: each start releases the previous
 * player, and playMessageSound picks the clip from the sound settings.
 */
package com.peltara.wx.common.app;

import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.peltara.wx.R;

/**
 * 全局提示音播放器：一次只播放一个声音，新的声音会释放上一个
 */
public class GlobalMediaPlayer {

	private static GlobalMediaPlayer player;

	private MediaPlayer mediaPlayer;

	private GlobalMediaPlayer() {
	}

	public static GlobalMediaPlayer getPlayer() {
		if (player == null) {
			player = new GlobalMediaPlayer();
		}
		return player;
	}

	/**
	 * 播放一个raw资源，如 R.raw.sent_message
	 */
	public void start(int rawResId) {
		// Releasing first keeps at most one clip playing and lets no MediaPlayer go unreleased.
		release();
		mediaPlayer = MediaPlayer.create(MobileApplication.getInstance(), rawResId);
		// create returns null when the resource cannot be played.
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				// Clears the field only when it still holds this player, since a later start may
				// already have replaced it.
				if (mediaPlayer == mp) {
					mediaPlayer = null;
				}
			}
		});
		mediaPlayer.start();
	}

	/**
	 * 新消息提示音：按设置中的声音类型播放（"0"或未设置 水滴，"1" 经典，"2" 叮咚，"3" 系统通知铃声），
	 * 新消息声音关闭（sound_switch 为 "0"）时不播放
	 */
	public void playMessageSound() {
		if ("0".equals(AppConfig.getConfigValue(AppConfig.sound_switch))) {
			return;
		}
		String type = AppConfig.getConfigValue(AppConfig.message_sound_type);
		if ("1".equals(type)) {
			start(R.raw.classic);
		} else if ("2".equals(type)) {
			start(R.raw.dingdong);
		} else if ("3".equals(type)) {
			// The ringtone is not kept in mediaPlayer, so a later start or release cannot stop it.
			release();
			android.media.Ringtone ringtone = RingtoneManager.getRingtone(MobileApplication.getInstance(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		} else {
			start(R.raw.water);
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			try {
				// stop can throw IllegalStateException in some player states; it is ignored so
				// release still runs.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
