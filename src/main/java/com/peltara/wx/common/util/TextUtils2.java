/*
 * Holds text helpers for views: picking the text out of the first pair of round brackets, and
 * turning a range of a TextView's text into a clickable link.
 */
package com.peltara.wx.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 文字工具
 */
public class TextUtils2 {

	/**
	 * 取出括号中的内容，如 "中国 (+86)" 得到 "+86"。Without a pair of brackets, or with nothing
	 * inside them, the fallback is returned.
	 */
	public static String getCountryCodeBracketsInfo(String text, String fallback) {
		if (text == null) {
			return fallback;
		}
		int start = text.indexOf('(');
		// The closing bracket is searched only after the opening one, so ")a(" has no pair and
		// gives the fallback.
		int end = text.indexOf(')', start + 1);
		if (start < 0 || end < 0) {
			return fallback;
		}
		// "China ( +86 )" trims to "+86"; "()" leaves nothing and gives the fallback.
		String info = text.substring(start + 1, end).trim();
		return info.length() == 0 ? fallback : info;
	}

	/**
	 * 把文字中[start, end)的部分变成链接，点击时调用 listener.onClick(textView)
	 */
	public static void addHyperlinks(final TextView textView, int start, int end,
			final View.OnClickListener listener) {
		// Wraps the view's current text; start and end must lie within that text, or setSpan
		// throws.
		SpannableString spannable = new SpannableString(textView.getText());
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(textView);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
		// LinkMovementMethod routes touches to the ClickableSpan; without it the link does not
		// respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
