/*
 * Holds one shared Random for bounded random ints and picks the gender icon from a sex code.
 */
package com.peltara.wx.common.util;

import com.peltara.wx.R;

import java.util.Random;

/**
 * 图片资源工具
 */
public class DrwableUtils {

	private static final Random RANDOM = new Random();

	/**
	 * 0（含）到bound（不含）之间的随机数
	 */
	public static int getRandom(int bound) {
		// bound must be positive; nextInt throws otherwise.
		return RANDOM.nextInt(bound);
	}

	/**
	 * 性别图标："0" 女，其他（包括null）男
	 */
	public static int getGenderDrawable(String sex) {
		if ("0".equals(sex)) {
			return R.drawable.ic_user_female;
		}
		return R.drawable.ic_user_male;
	}
}
