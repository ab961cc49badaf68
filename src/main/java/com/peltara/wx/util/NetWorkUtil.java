/*
 * Static helpers that ask ConnectivityManager for the active network.
 */
package com.peltara.wx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * 
	 * 方法描述: 判断当前网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean netWorkAvailable(Context context) {
		// Any active network counts, whether or not it is connected. An exception, such as one
		// from a null context, yields false.
		boolean mark = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			mark = (netWorkInfo != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mark;
	}
	
	/**
	 * 
	 * 方法描述: 获取当前网络状态
	 * @param context
	 * @return
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		// Unlike netWorkAvailable, this method lets exceptions propagate, and it returns null when
		// no network is active.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo;
	}
}
