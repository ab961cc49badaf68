/*
 * Checks that the comments list counts only real comments: one article commented on, another only
 * liked.
 */
package com.peltara.wx.me.mycomment;

import static org.junit.Assert.assertEquals;

import com.peltara.wx.R;
import com.peltara.wx.me.MeTestBase;

import org.junit.Test;

/**
 * My comments: the articles I commented on.
 */
public class MycommentActivityTest extends MeTestBase {

	private static final String LIST = "myfeedlist_mmrlv_list";

	@Test
	public void theCommentsListShowsTheArticlesICommentedOn() {
		String other = newAccount("旅人", "secret1");
		String me = newAccount("评论员", "secret1");
		String commented = publish(other, "0", "湖边烧烤", "activeproject", "烧烤", "activepoint", "西湖");
		String liked = publish(other, "0", "只点了赞的", "activeproject", "散步", "activepoint", "公园");
		reply(me, commented, "0", "算我一个");
		// Type "1" is a like with no content; the wait for exactly one row shows that likes are
		// not listed.
		reply(me, liked, "1", null);

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_mycomment");
		waitForRows(LIST, 1);
		assertEquals("湖边烧烤", textInRow(LIST, 0, R.id.feed_item_etv_content));
		assertEquals("旅人", textInRow(LIST, 0, R.id.feed_item_htv_name));
	}
}
