package com.peltara.wx.common.app;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.peltara.wx.webfile.WebFile;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;

/**
 * 语音消息播放器：一次只播放一条语音。
 * A voice message's file is a name in Constant.CACHE_DIR and also its key on the file server; a
 * file not yet in the cache is downloaded there first. In headphone mode the sound goes to the
 * earpiece (the voice-call stream), otherwise to the speaker.
 * Must be used from the main thread.
 */
public class GlobalVoicePlayer {

	/**
	 * Told when the file passed to play starts, and when it ends for any reason: finished, stopped,
	 * replaced by another play call, or failed (download or decoding).
	 */
	public interface OnVoicePlayListener {
		void onPlayStart(String file);

		void onPlayStop(String file);
	}

	private static GlobalVoicePlayer player;

	private Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer;
	/** 当前正在播放（或正在下载待播放）的文件，没有时为null */
	private String currentFile;
	private OnVoicePlayListener currentListener;

	private GlobalVoicePlayer() {
	}

	public static GlobalVoicePlayer getPlayer() {
		if (player == null) {
			player = new GlobalVoicePlayer();
		}
		return player;
	}

	/**
	 * 播放一条语音。Whatever was playing is stopped first (its listener gets onPlayStop).
	 * 
	 * @param file the message's file: a name in CACHE_DIR, or the server key to download it by
	 */
	public void play(final String file, OnVoicePlayListener listener) {
		stop();
		currentFile = file;
		currentListener = listener;
		File localFile = new File(Constant.CACHE_DIR, file);
		if (localFile.exists()) {
			playLocal(localFile);
			return;
		}
		WebFileHandler.asyncDownload(WebFileHandler.TYPE_ALIYUN, new WebFile(file), Constant.CACHE_DIR,
				new WebFileHandler.OnFileDownloadCallBack() {
					@Override
					public void onSuccess(String key, final File webFile) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Plays only if no other play or stop came while downloading.
								if (file.equals(currentFile) && mediaPlayer == null) {
									playLocal(webFile);
								}
							}
						});
					}

					@Override
					public void onProgress(int currentSize, int totalSize) {
					}

					@Override
					public void onFailed(Exception error, String key) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (file.equals(currentFile) && mediaPlayer == null) {
									stop();
								}
							}
						});
					}
				});
	}

	/**
	 * 是否正在播放（或正在下载准备播放）这个文件
	 */
	public boolean isPlaying(String file) {
		return file != null && file.equals(currentFile);
	}

	/**
	 * 停止播放。Does nothing when nothing is playing.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		String file = currentFile;
		OnVoicePlayListener listener = currentListener;
		currentFile = null;
		currentListener = null;
		if (file != null && listener != null) {
			listener.onPlayStop(file);
		}
	}

	private void playLocal(File localFile) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AppConfig.isHeadphoneMode() ? AudioManager.STREAM_VOICE_CALL
					: AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(localFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mediaPlayer == mp) {
						stop();
					}
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
			return;
		}
		if (currentListener != null) {
			currentListener.onPlayStart(currentFile);
		}
	}
}
