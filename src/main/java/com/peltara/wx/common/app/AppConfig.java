/*
 * Key names and typed readers for app settings, which are stored as strings through
 * ConfigDBManager. initConfig writes the first-install defaults, and the is/get methods turn
 * stored strings into booleans and numbers, each with its own default when nothing is stored.
 */
package com.peltara.wx.common.app;

import com.peltara.wx.me.ConfigDBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用设置，保存在当前账号数据库的 wx_config 表中
 */
public class AppConfig {

	// 新消息提示音：0 默认（水滴）、1 经典、2 叮咚、3 系统铃声
	public static final String message_sound_type = "message_sound_type";
	public static final String sound_switch = "sound_switch";
	public static final String shake_switch = "shake_switch";
	// 听筒模式
	public static final String headphone_switch = "headphone_switch";
	// 聊天字号：0 ~ 3
	public static final String font_size = "font_size";
	// 免打扰及其开始、结束时间（HH:mm）
	public static final String no_disturb = "no_disturb";
	public static final String no_disturb_starttime = "no_disturb_starttime";
	public static final String no_disturb_endtime = "no_disturb_endtime";
	// 群消息屏蔽：ignore_ + 群ID，"1" 屏蔽，"0" 提醒
	public static final String ignore_head = "ignore_";

	public static void saveConfig(String key, String value) {
		ConfigDBManager.getManager().saveConfig(key, value);
	}

	public static String getConfigValue(String key) {
		return ConfigDBManager.getManager().queryValue(key);
	}

	/**
	 * 首次安装时的默认设置
	 */
	public static void initConfig() {
		saveConfig(sound_switch, "1");
		saveConfig(shake_switch, "1");
		saveConfig(message_sound_type, "0");
		saveConfig(headphone_switch, "0");
		saveConfig(font_size, "1");
		saveConfig(no_disturb, "0");
		saveConfig(no_disturb_starttime, "22:00");
		saveConfig(no_disturb_endtime, "08:00");
	}

	public static int getFontSizeCode() {
		String code = getConfigValue(font_size);
		// No stored value gives 1, the standard size; a stored value that is not a number throws
		// NumberFormatException.
		return code == null ? 1 : Integer.parseInt(code);
	}

	public static boolean isNoticeWhenGroupMessage(String groupId) {
		// Only an explicit "1" mutes a group, so a group never set is notified.
		return !"1".equals(getConfigValue(ignore_head + groupId));
	}

	public static boolean isNoticeWhenFriendMessage() {
		// Anything but "0", null included, counts as on; isHeadphoneMode is the reverse and is on
		// only for "1".
		return !"0".equals(getConfigValue(sound_switch));
	}

	public static boolean isShakeWhenNewMessage() {
		return !"0".equals(getConfigValue(shake_switch));
	}

	public static boolean isHeadphoneMode() {
		return "1".equals(getConfigValue(headphone_switch));
	}

	/**
	 * 免打扰已打开，且当前时间在开始和结束时间之间（可跨过午夜）
	 */
	public static boolean isNoDisturb() {
		if (!"1".equals(getConfigValue(no_disturb))) {
			return false;
		}
		String start = getConfigValue(no_disturb_starttime);
		String end = getConfigValue(no_disturb_endtime);
		if (start == null || end == null) {
			return false;
		}
		// Zero-padded HH:mm strings sort in time order, so plain string comparison works for the
		// checks below.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Example: 08:00 to 22:00 is within one day and 12:30 is inside; 22:00 to 08:00 crosses
		// midnight, so 23:10 and 07:59 are inside but 08:00 is not. Equal start and end make the
		// window empty.
		if (start.compareTo(end) <= 0) {
			return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
		}
		return now.compareTo(start) >= 0 || now.compareTo(end) < 0;
	}
}
