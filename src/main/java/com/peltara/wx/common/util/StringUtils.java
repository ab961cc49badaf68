/*
 * Holds string checks, a random UUID without dashes, a builder for file-server URLs and a linear
 * search of a String array.
 */
package com.peltara.wx.common.util;

import com.peltara.wx.common.app.Constant;
import com.peltara.wx.config.Config;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		// Unlike isEmpty, text made only of whitespace also counts as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 32位不带"-"的UUID，用作文件名和文件key
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 文件服务器上一个文件key的完整访问地址：http://主机/bucket/key，bucket为空时为 http://主机/key
	 */
	public static String getOSSFileURI(String key) {
		String bucket = isEmpty(Config.OSS_BUCKET_NAME) ? "" : Config.OSS_BUCKET_NAME + "/";
		return "http://" + Constant.OSS_ENDPOINT + "/" + bucket + key;
	}

	/**
	 * 值在数组中的下标，没有时返回-1
	 */
	public static int searchCharIndex(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			// Every array entry must be non-null because equals is called on it; a null value
			// never matches.
			if (array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
