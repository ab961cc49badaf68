/*
 * Checks that getCountryCodeBracketsInfo returns the text inside an entry's parentheses and
 * otherwise returns its second argument.
 */
package com.peltara.wx.common.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * 国家区号取自 country_codes 条目的括号中
 */
public class TextUtils2Test {

	@Test
	public void codeIsTakenFromTheBrackets() {
		assertEquals("+86", TextUtils2.getCountryCodeBracketsInfo("中国 (+86)", "+1"));
		assertEquals("+852", TextUtils2.getCountryCodeBracketsInfo("中国香港(+852)", "+86"));
	}

	@Test
	public void fallbackWithoutBracketsOrCode() {
		assertEquals("+86", TextUtils2.getCountryCodeBracketsInfo("中国", "+86"));
		// Empty parentheses and a null entry both give the fallback, not an empty string or an
		// exception.
		assertEquals("+86", TextUtils2.getCountryCodeBracketsInfo("中国 ()", "+86"));
		assertEquals("+86", TextUtils2.getCountryCodeBracketsInfo(null, "+86"));
	}
}
