/*
 * Derives display text from a yyyy-MM-dd birthday, as an age or a zodiac sign, and from a
 * millisecond timestamp, as elapsed minutes, hours or days. Both birthday methods go through parse
 * and give an empty string when it yields null.
 */
package com.peltara.wx.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期工具：年龄、星座、时间差
 */
public class DateTimeUtil {

	/**
	 * Has 13 entries with the last repeating the first, so index month + 1 stays in range for
	 * December.
	 */
	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	// 每月中换到下一个星座的日子
	private static final int[] CONSTELLATION_EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * Returns null for empty or unparsable text; SimpleDateFormat is lenient by default, so a
	 * value such as month 13 rolls over instead of failing.
	 */
	private static Calendar parse(String birthday) {
		if (StringUtils.isEmpty(birthday)) {
			return null;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 生日（yyyy-MM-dd）到周岁，生日无效时为空串
	 */
	public static String date2Age(String birthday) {
		Calendar birth = parse(birthday);
		if (birth == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// The age drops by one until this year's birthday is reached: born on the 15th of June and
		// checked on the 14th of June, it is the year difference minus one.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(Math.max(age, 0));
	}

	/**
	 * 生日（yyyy-MM-dd）到星座，生日无效时为空串
	 */
	public static String date2Constellation(String birthday) {
		Calendar birth = parse(birthday);
		if (birth == null) {
			return "";
		}
		int month = birth.get(Calendar.MONTH);
		int day = birth.get(Calendar.DAY_OF_MONTH);
		// Month is 0-based; a day before the edge keeps that month's sign, otherwise the next one
		// is used. January (0) the 20th reaches edge 20 and takes index 1.
		return day < CONSTELLATION_EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}

	/**
	 * 距今的时间差文字，时间未知（0）时为空串
	 */
	public static String getTimeDiffence(long millis) {
		if (millis <= 0) {
			return "";
		}
		long diff = System.currentTimeMillis() - millis;
		// Future times clamp to 0 minutes; all units truncate, so 90 minutes gives 1 hour and 47
		// hours gives 1 day.
		long minutes = Math.max(diff / 60000, 0);
		if (minutes < 60) {
			return minutes + "分钟";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时";
		}
		return minutes / (24 * 60) + "天";
	}
}
