/*
 * Thin wrappers around Android SharedPreferences in private mode. The plain put and get methods
 * use the file named by Config.cacheData.config_info, while the ByAccount methods and the
 * two-argument clear use a file name supplied by the caller. Every write is committed
 * synchronously. When a key is missing, reads return "" for strings, false for booleans and 0 for
 * ints.
 */
package com.peltara.wx.api;

import android.content.Context;

import com.peltara.wx.config.Config;

public class ImClientConfig {
	
	/**
	 * 存储键值对到系统配置中,file为当前账号
	 * @param key 属性名
	 * @param value key的值
	 */
	public static void putStringByAccount(Context context, String file,String key, String value) {
		// The file parameter names a separate preferences file, so per-account values do not mix
		// with the shared config file.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * 读取键值对到系统中,file为当前账号
	 * @param key 属性名
	 */
	public static String getStringByAccount(Context context,String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	/**
	 * 删除当前账号的所有配置属性
	 * @param context
	 * @param file
	 */
	public static void clearSharedPreferences(Context context, String file) {
		// This empties only the named file; the config file that holds the client flags is
		// untouched.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear()
				.commit();
	}
	
	/**
	 * 存储键值对到系统中
	 * @param key 属性名
	 * @param value key的值
	 */
	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(Config.cacheData.config_info,Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	/**
	 * 读取键值对到系统中
	 * @param key 属性名
	 */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(Config.cacheData.config_info,Context.MODE_PRIVATE)
				.getString(key, "");
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(Config.cacheData.config_info,Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return context.getSharedPreferences(Config.cacheData.config_info,Context.MODE_PRIVATE)
				.getBoolean(key, false);
	}
	
	public static void putInt(Context context, String key, int value) {
	    context.getSharedPreferences(Config.cacheData.config_info, Context.MODE_PRIVATE).edit()
	    .putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
	    return context.getSharedPreferences(Config.cacheData.config_info, Context.MODE_PRIVATE)
	    .getInt(key, 0);
	}

	
	/**
	 * 清空系统配置属性
	 * @param context
	 */
	public static void clearSharedPreferences(Context context) {
		// This also wipes ImClient's pause, stop and destroyed flags and the saved server host and
		// port. Afterwards they read as false, "" and 0.
		context.getSharedPreferences(Config.cacheData.config_info,Context.MODE_PRIVATE).edit().clear()
				.commit();
	}
	
}
