/*
 * Holds the app's folders on external storage and the file server host, and builds icon URLs from
 * file server keys.
 */
package com.peltara.wx.common.app;

import android.os.Environment;

import com.peltara.wx.entity.Group;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.common.util.StringUtils;

/**
 * 应用常量：本地目录和文件服务器地址
 */
public class Constant {

	// 外部存储上的应用目录，路径末尾不带 "/"
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imwx/cache";
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imwx/download";
	public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imwx/log";

	// 文件服务器（OSS）的主机名
	public static final String OSS_ENDPOINT = "oss.server.example";

	/**
	 * 头像地址：由文件服务器上的文件key得到完整的URL
	 */
	public static class BuildIconUrl {

		public static String geIconUrl(String iconKey) {
			return StringUtils.getOSSFileURI(iconKey);
		}

		public static String getUserIconUrlByAccount(String account) {
			// User icons need no lookup: the key is "UI_" plus the account, e.g. account "abc"
			// gives key "UI_abc".
			return geIconUrl("UI_" + account);
		}

		// 群头像的key带有生成时间，需从本地群信息中取得
		public static String getGroupIconUrlByID(String groupId) {
			Group group = GroupDBManager.getManager().queryGroup(groupId);
			// Returns null when the group is not stored locally.
			return group == null ? null : geIconUrl(group.icon);
		}
	}
}
