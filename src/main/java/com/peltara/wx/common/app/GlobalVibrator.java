package com.peltara.wx.common.app;

import android.content.Context;
import android.os.Vibrator;

/**
 * 新消息振动提醒
 */
public class GlobalVibrator {

	/** 振动两下：等待0ms，振动180ms，停100ms，再振动180ms */
	private static final long[] PATTERN = { 0, 180, 100, 180 };

	public static void shake() {
		Vibrator vibrator = (Vibrator) MobileApplication.getInstance()
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// -1: the pattern is played once, not repeated. Needs the VIBRATE permission.
			vibrator.vibrate(PATTERN, -1);
		}
	}
}
