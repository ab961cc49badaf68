package com.peltara.wx.common.component.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * WebImageView whose loaded images get rounded corners, through WebImageView's getRounded hook.
 */
public class RoundImageView extends WebImageView {

	/**
	 * 圆角半径(px)
	 */
	private static final int ROUNDED = 10;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		// WebImageView has no style constructor; the style is not used.
		super(context, attrs);
	}

	/**
	 * Called from the WebImageView constructor, so it returns a constant.
	 */
	@Override
	public int getRounded() {
		return ROUNDED;
	}
}
