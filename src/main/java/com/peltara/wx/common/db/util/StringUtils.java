/*
 * Null-safe emptiness checks for strings; whitespace-only strings count as non-empty.
 */
package com.peltara.wx.common.db.util;

/**
 * 数据库层使用的字符串工具
 */
public class StringUtils {

	/**
	 * null 或长度为 0 时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

}
