/*
 * Static helpers with no shared state: package version lookups, a network check handed to
 * NetWorkUtil, and relative or short time labels built from the device clock in the default time
 * zone. It also computes great-circle distance and its display text (transformDistance builds on
 * getDistance), a power-of-two decode sample size, a hit test in raw screen coordinates and the
 * measuring of a view that is not yet attached. startPhotoZoom asks for a square crop whose result
 * comes back under PhotoUtils.INTENT_REQUEST_CODE_CROP.
 */
package com.peltara.wx.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.peltara.wx.util.NetWorkUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用通用工具：版本、网络、时间显示、距离、图片采样等
 */
public class AppTools {

	/**
	 * Reads the versionCode of the running package; if the package manager cannot find it, 1 is
	 * returned instead of an exception.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}

	/**
	 * Same lookup for versionName, falling back to an empty string.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean netWorkAvailable(Context context) {
		return NetWorkUtil.netWorkAvailable(context);
	}

	/**
	 * 多久以前：刚刚、N分钟前、N小时前、昨天、N天前，更早的显示日期
	 */
	public static String howTimeAgo(Context context, long millis) {
		// A timestamp in the future gives a negative diff and so shows as just now; each bucket
		// divides with truncation, e.g. 119 minutes gives 1 hour.
		long diff = System.currentTimeMillis() - millis;
		long minute = 60 * 1000L;
		long hour = 60 * minute;
		long day = 24 * hour;
		if (diff < minute) {
			return "刚刚";
		} else if (diff < hour) {
			return diff / minute + "分钟前";
		} else if (diff < day) {
			return diff / hour + "小时前";
		} else if (diff < 2 * day) {
			return "昨天";
		} else if (diff < 30 * day) {
			return diff / day + "天前";
		}
		// From 30 days on, the absolute date is shown, formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/**
	 * 会话列表的时间：今天显示时分，其它显示月日
	 */
	public static String getTimeString(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Today is matched by year and day of year in the default time zone; any other time, even
		// one from an earlier year, shows only month and day.
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("HH:mm").format(time.getTime());
		}
		return new SimpleDateFormat("MM-dd").format(time.getTime());
	}

	public static String getMonth(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		// Calendar months count from 0, hence the +1: a January time gives "1".
		return String.valueOf(time.get(Calendar.MONTH) + 1);
	}

	public static String getDay(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		return String.valueOf(time.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 两个经纬度之间的距离（米）
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere of radius 6378137 m; longitude comes before latitude in
		// the parameters. Two points 0.001 degrees of latitude apart give about 111 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * 6378137.0;
	}

	/**
	 * 距离的显示文字，如 "500m"、"1.25km"
	 */
	public static String transformDistance(double lng1, double lat1, double lng2, double lat2) {
		double distance = getDistance(lng1, lat1, lng2, lat2);
		// Below 1000 m the metres are truncated, so 999.9 shows as 999m; from 1000 m on,
		// kilometres get two decimals, so 1500 gives 1.50km.
		if (distance < 1000) {
			return (int) distance + "m";
		}
		return new DecimalFormat("0.00").format(distance / 1000) + "km";
	}

	/**
	 * 图片解码的采样率：最小边和最大像素数的限制，取2的幂
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// A value of -1 switches a limit off. lowerBound is the smallest factor that brings the
		// pixel count within maxNumOfPixels, and upperBound the largest that keeps both sides at
		// least minSideLength. For 4000x3000 with at most 1048576 pixels, sqrt(12000000/1048576)
		// is about 3.4, so lowerBound is 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int roundedSize = 1;
		// Rounds up to the next power of two, e.g. 3 becomes 4 and 5 becomes 8.
		while (roundedSize < initialSize) {
			roundedSize <<= 1;
		}
		return roundedSize;
	}

	/**
	 * 触摸点是否在窗口坐标的矩形[左,上,右,下]内
	 */
	public static boolean contains(int[] ltrb, MotionEvent event) {
		// Raw coordinates are relative to the screen, so ltrb must use the same origin; points on
		// the edges count as inside.
		float x = event.getRawX();
		float y = event.getRawY();
		return x >= ltrb[0] && x <= ltrb[2] && y >= ltrb[1] && y <= ltrb[3];
	}

	/**
	 * 在加入界面之前测量一个视图（如列表头）
	 */
	public static void measureView(View view) {
		// A view without layout params is measured as MATCH_PARENT wide and WRAP_CONTENT high.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		// Only a positive fixed height is measured exactly; otherwise the height is unspecified,
		// so after this call getMeasuredHeight gives the view's natural height.
		int heightSpec = params.height > 0
				? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	/**
	 * 裁剪图片，结果以Bitmap放在extra "data"中，请求码11
	 */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		// Requests a 1:1 crop scaled to 200x200 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PhotoUtils.INTENT_REQUEST_CODE_CROP);
	}
}
