package com.peltara.wx.common.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used for the plain texts of the screens. A null text is shown as empty, so callers can
 * pass values straight from entities whose fields may be unset.
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 空值显示为空字符串
		if (text == null) {
			text = "";
		}
		super.setText(text, type);
	}
}
