package com.peltara.wx.common.component.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Photo grid of the profile editor: a CustomGridView (full height, no scrolling of its own).
 * GridViewPhotoAdapter builds its photo cells only when its parent is this class.
 */
public class GridViewPhoto extends CustomGridView {

	public GridViewPhoto(Context context) {
		super(context);
	}

	public GridViewPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewPhoto(Context context, AttributeSet attrs, int defStyle) {
		// CustomGridView has no style constructor; the style is not used.
		super(context, attrs);
	}
}
