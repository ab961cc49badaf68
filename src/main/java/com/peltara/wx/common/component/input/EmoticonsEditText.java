package com.peltara.wx.common.component.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.peltara.wx.common.component.emotico.EmoticonsTextView;

/**
 * EditText that shows emoticon codes as images, like EmoticonsTextView. The codes stay in the
 * text, so getText().toString() gives what is sent. A delete key right after an emoticon removes
 * the whole code, not its last character.
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			text = EmoticonsTextView.replaceEmoticons(getContext(), text, 0);
		}
		super.setText(text, type);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 删除键：光标前是表情时整个表情一起删除
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			Editable editable = getEditableText();
			int start = getSelectionStart();
			int end = getSelectionEnd();
			if (editable != null && start == end && start > 0) {
				ImageSpan[] spans = editable.getSpans(start, start, ImageSpan.class);
				for (ImageSpan span : spans) {
					if (editable.getSpanEnd(span) == start) {
						int spanStart = editable.getSpanStart(span);
						editable.removeSpan(span);
						editable.delete(spanStart, start);
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
