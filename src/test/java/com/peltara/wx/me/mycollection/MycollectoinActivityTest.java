/*
 * Builds collections on the stub server before login, then checks the collections list. It checks
 * their order, whose articles may be deleted, and that confirming a delete removes the article on
 * the server.
 */
package com.peltara.wx.me.mycollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.peltara.wx.R;
import com.peltara.wx.me.MeTestBase;

import org.junit.Test;

/**
 * My collections: the articles I collected, newest first; deleting one of mine deletes the article.
 */
public class MycollectoinActivityTest extends MeTestBase {

	private static final String LIST = "myfeedlist_mmrlv_list";

	@Test
	public void theCollectionsListShowsWhatICollectedAndDeletesMyOwnArticle() {
		String other = newAccount("旅人", "secret1");
		String me = newAccount("收藏家", "secret1");
		// Three articles are published but only two are collected; the list must show exactly
		// those two.
		String trip = publish(other, "2", "去大理看洱海", "visitTime", "2024年05月03日", "departure", "昆明",
				"destination", "大理", "trafficType", "0");
		publish(other, "1", "没收藏的八卦");
		String mine = publish(me, "0", "周末去植物园");
		collect(me, trip);
		// mine is collected last, so it is expected in row 0 and the other's trip in row 1.
		collect(me, mine);

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_collection");
		waitForRows(LIST, 2);
		assertEquals("周末去植物园", textInRow(LIST, 0, R.id.feed_item_etv_content));
		assertEquals("去大理看洱海", textInRow(LIST, 1, R.id.feed_item_etv_content));
		assertEquals("旅人", textInRow(LIST, 1, R.id.feed_item_htv_name));
		// The delete control is GONE on the other's article and used on row 0, which is my own.
		assertEquals(View.GONE, row(LIST, 1).findViewById(R.id.feed_item_layout_delete_out).getVisibility());

		row(LIST, 0).findViewById(R.id.feed_item_layout_delete_out).performClick();
		host.click("dialog_custom_right");
		waitForRows(LIST, 1);
		assertEquals("去大理看洱海", textInRow(LIST, 0, R.id.feed_item_etv_content));
		// The collected row goes, the article itself is gone from the store, and the other's
		// article remains.
		assertNull(server.store.tripArticle(mine));
		assertNotNull(server.store.tripArticle(trip));
	}
}
