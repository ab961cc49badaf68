/*
 * Converts mention text between three forms: raw <at ...>...</at> tags, "useful" text "@name:id ",
 * and display text "@name ". getUsefulText rewrites the tags, and getDisplayText drops the ids
 * from useful text. setTextLink puts a NoLineClickSpan on each "@name " of the display string and
 * recovers its id by searching the useful text. So useful text is built first and both other steps
 * read from it.
 */
package com.peltara.wx.common.component.style;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RevoPubAccess {

	/** 把<at>标签转换成"@用户名:id "形式的文本 */
	public static final String getUsefulText(String ori) {
		StringBuilder rs = new StringBuilder();
		int index = 0;
		// Non-greedy, so each tag ends at its own </at>; the text between tags is copied unchanged
		// by tracking index.
		Pattern pattern = Pattern.compile("<at.+?</at>");
		Matcher matcher = pattern.matcher(ori);
		while (matcher.find()) {
			rs.append(ori.substring(index, matcher.start()));// 在处理string
			Pattern p2 = Pattern.compile("username=\".+?\"");
			Matcher m2 = p2.matcher(matcher.group());// 在处理string
			if (m2.find()) {
				// For <at username="bob" id="42">x</at> this appends "@bob", the id step appends
				// ":42 ", and the result is "@bob:42 ".
				rs.append("@"
						+ m2.group().replaceAll("username\\s*=\\s*", "")
								.replaceAll("\"", ""));
			}
			Pattern p = Pattern.compile("id=\".+?\"");
			Matcher m = p.matcher(matcher.group());// 在处理id

			if (m.find()) {
				rs.append(":"
						+ m.group().replaceAll("id\\s*=\\s*", "")
								.replaceAll("\"", "") + " ");
			}

			// Appends the part of the tag from its first colon to its last whitespace, with the
			// colons removed; a tag without a colon adds nothing.
			Pattern pp = Pattern.compile(":.*\\s");
			Matcher mm = pp.matcher(matcher.group());
			if (mm.find()) {
				rs.append(mm.group().replaceAll(":", ""));
			}
			index = matcher.end();
		}
		// Copies the text after the last tag, so input with no tags comes back unchanged.
		rs.append(ori.substring(index, ori.length()));
		return rs.toString();
	}

	/** 去掉id只显示用户名，评论更加友好 */
	public static final String getDisplayText(String usefulText) {
		StringBuilder rs = new StringBuilder();
		int index = 0;
		Pattern pattern = Pattern.compile("@.+?\\s");
		Matcher matcher = pattern.matcher(usefulText);
		while (matcher.find()) {
			rs.append(usefulText.substring(index, matcher.start()));
			// "@bob:42 " splits into "@bob" and "42 ", and only "@bob " is written out.
			String[] aa = matcher.group().split(":");
			rs.append(aa[0] + " ");
			index = matcher.end();

		}
		rs.append(usefulText.substring(index, usefulText.length()));
		return rs.toString();
	}

	public static final void setTextLink(Context con, String userfulText,
			SpannableString checkInSpanStr) {
		Pattern pattern1 = Pattern.compile("@.+?\\s");
		Matcher matcher2 = pattern1.matcher(checkInSpanStr);
		while (matcher2.find()) {
			String id = "";
			// For display mention "@bob " this builds a pattern that matches "@bob:42 " in the
			// useful text, and removing "@bob:" leaves "42 ". Only the first match is used, so
			// repeated names all get the first id.
			Pattern pattern2 = Pattern.compile(Pattern.quote(matcher2.group().replaceAll(
					"\\s", ""))
					+ ":.+?\\s");
			Matcher matcher3 = pattern2.matcher(userfulText);
			if (matcher3.find()) {
				id = matcher3.group().replaceAll("@.+?:", "");
			}
			// The span covers "@name " including its trailing space; when no id is found it is
			// created with "".
			checkInSpanStr.setSpan(new NoLineClickSpan(con, id),
					matcher2.start(), matcher2.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

	}

}
