package com.peltara.wx.common.component.emotico;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltara.wx.common.app.MobileApplication;

import java.util.Map;

/**
 * TextView that shows emoticon codes (the keys of MobileApplication.emoticonsIdMap, e.g. "[e01]")
 * as images. The codes stay in the text, so getText().toString() still gives the original string.
 */
public class EmoticonsTextView extends TextView {

	/**
	 * 表情图片边长(px)，0 表示使用默认的 20dp
	 */
	private int faceSize;

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the side of the emoticon images in pixels. It applies to texts set afterwards.
	 */
	public void setFaceSize(int size) {
		this.faceSize = size;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The TextView constructor already calls this, before faceSize is set; 0 then means the
		// default size.
		if (!TextUtils.isEmpty(text)) {
			text = replaceEmoticons(getContext(), text, faceSize);
		}
		super.setText(text, type);
	}

	/**
	 * Returns a copy of text where every emoticon code is covered by an ImageSpan of its image.
	 * Spans the text already has (links, or image spans from an earlier pass) are kept, and codes
	 * already covered by an ImageSpan are not covered twice. A text without codes comes back
	 * with no image spans.
	 * 
	 * @param size
	 *            image side in pixels; 0 or less means 20dp
	 */
	public static CharSequence replaceEmoticons(Context context, CharSequence text, int size) {
		Map<String, Integer> emoticons = MobileApplication.emoticonsIdMap;
		if (text == null || emoticons == null || emoticons.isEmpty()) {
			return text;
		}
		if (size <= 0) {
			size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		}
		String source = text.toString();
		SpannableString spannable = null;
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String key = entry.getKey();
			int start = source.indexOf(key);
			while (start >= 0) {
				int end = start + key.length();
				if (spannable == null) {
					// Copies the spans of a Spanned text
					spannable = new SpannableString(text);
				}
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					Drawable drawable = context.getResources().getDrawable(entry.getValue());
					if (drawable != null) {
						drawable.setBounds(0, 0, size, size);
						spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
								end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				start = source.indexOf(key, end);
			}
		}
		return spannable == null ? text : spannable;
	}
}
