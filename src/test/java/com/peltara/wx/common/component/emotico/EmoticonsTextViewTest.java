/*
 * Checks the emoticon text views under Robolectric. setText on EmoticonsTextView and
 * EmoticonsEditText must keep the plain characters and lay an ImageSpan over each known code.
 * Unknown or unfinished codes get no span. Spans are checked by character index, so each code must
 * be matched exactly as written.
 */
package com.peltara.wx.common.component.emotico;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.peltara.wx.common.component.input.EmoticonsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Emoticon codes ("[e01]".."[e16]") in a text become image spans over the code, the text itself
 * keeps the codes, and text without known codes gets no image.
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsTextViewTest {

	@Test
	public void codesBecomeImageSpansAndStayInTheText() {
		EmoticonsTextView view = new EmoticonsTextView(RuntimeEnvironment.getApplication());
		view.setText("你好[e01]再见[e16]");

		CharSequence text = view.getText();
		assertEquals("你好[e01]再见[e16]", text.toString());
		Spanned spanned = (Spanned) text;
		ImageSpan[] spans = spanned.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		// getSpans promises no order, so the earlier span is found first. In "你好[e01]再见[e16]" each
		// code is five characters: the first covers 2 up to 7 (end exclusive), the second 9 up to
		// 14.
		int first = spanned.getSpanStart(spans[0]) < spanned.getSpanStart(spans[1]) ? 0 : 1;
		assertEquals(2, spanned.getSpanStart(spans[first]));
		assertEquals(7, spanned.getSpanEnd(spans[first]));
		assertEquals(9, spanned.getSpanStart(spans[1 - first]));
		assertEquals(14, spanned.getSpanEnd(spans[1 - first]));
		// the emoticons are small pictures (PNGs)
		assertTrue(spans[first].getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void plainTextGetsNoImage() {
		EmoticonsTextView view = new EmoticonsTextView(RuntimeEnvironment.getApplication());
		// [e99] lies outside e01..e16 and [e1 has no closing bracket, so neither may match.
		view.setText("没有表情 [e99] [e1");

		CharSequence text = view.getText();
		assertEquals("没有表情 [e99] [e1", text.toString());
		// The view may keep a plain String, so either no Spanned at all or a Spanned without image
		// spans passes.
		assertTrue(!(text instanceof Spanned)
				|| ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length == 0);
	}

	@Test
	public void editTextGivesBackTheCodes() {
		EmoticonsEditText editText = new EmoticonsEditText(RuntimeEnvironment.getApplication());
		editText.setText("ok[e02]");

		assertEquals("ok[e02]", editText.getText().toString());
		// The edit text hands back its Editable, so spans are read from it directly; one code
		// gives one span.
		assertEquals(1, editText.getText().getSpans(0, editText.length(), ImageSpan.class).length);
	}
}
