/*
 * Checks the gossip list screen for the logged-in account and for a friend reached through the
 * visitor list. Each test first seeds accounts and posts on the test server with newAccount and
 * publish. It then logs in, moves through the app by view id or label, and reads list rows by
 * position. The first test also publishes from the list's header and waits for the app to come
 * back to the list before checking the new row.
 */
package com.peltara.wx.me.mymicrogossipy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.peltara.wx.host.AppHost;
import com.peltara.wx.R;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.me.MeTestBase;
import com.peltara.wx.microtrip.publish.MicroTripArticlePublishActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * My gossip (微传闻), or a friend's: a friend's anonymous gossip is left out.
 */
public class MymicrogossipyActivityTest extends MeTestBase {

	/**
	 * Both tests read this list by row position; the assertions expect the most recently published
	 * gossip at row 0.
	 */
	private static final String LIST = "myfeedlist_mmrlv_list";

	@Test
	public void myGossipListShowsMyGossipAnonymousIncludedAndTakesANewOne() {
		String me = newAccount("八卦王", "secret1");
		String other = newAccount("路人", "secret1");
		// Four posts are seeded, but only this account's two posts of type "1" are expected. The
		// other account's post and the type "2" post must stay out, which is why the list waits
		// for exactly 2 rows.
		publish(me, "1", "听说楼下开了家面馆", "isanonymous", "N");
		publish(other, "1", "别人的八卦", "isanonymous", "N");
		publish(me, "1", "悄悄说一句", "isanonymous", "Y");
		publish(me, "2", "不是八卦", "visitTime", "2024年05月03日", "departure", "昆明", "destination", "大理",
				"trafficType", "0");

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_microgossip");
		assertEquals("我的微八卦", text("query_title"));
		waitForRows(LIST, 2);
		assertEquals("悄悄说一句", textInRow(LIST, 0, R.id.feed_item_etv_content));
		// In my own list an anonymous post is kept, but the name view shows "匿名" instead of my
		// nickname.
		assertEquals("匿名", textInRow(LIST, 0, R.id.feed_item_htv_name));
		assertEquals("听说楼下开了家面馆", textInRow(LIST, 1, R.id.feed_item_etv_content));
		assertEquals("八卦王", textInRow(LIST, 1, R.id.feed_item_htv_name));

		// publishing from here puts the new gossip on top of the list
		AppHost.locate(31.23, 121.47);
		host.click("layout_header_microtrip");
		// The location set just above is in place before the publish screen opens. The content is
		// then set directly on its view rather than typed.
		assertTrue(host.current() instanceof MicroTripArticlePublishActivity);
		((TextView) host.current().findViewById(R.id.content)).setText("新鲜出炉");
		host.click("btn_pub");
		// Polls for up to 10 seconds until publishing returns to the gossip list. Only then can
		// the row count be checked.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof MymicrogossipyActivity;
			}
		});
		// The 2 earlier rows plus the new one make 3.
		assertEquals(3, rows(LIST).getCount());
		assertEquals("新鲜出炉", textInRow(LIST, 0, R.id.feed_item_etv_content));
	}

	@Test
	public void aFriendsGossipLeavesOutTheAnonymousOnes() {
		String me = newAccount("看客", "secret1");
		String friend = newAccount("老友", "secret1");
		// One signed and one anonymous post; only the signed one may appear in the friend's list.
		publish(friend, "1", "署名的八卦", "isanonymous", "N");
		publish(friend, "1", "匿名的八卦", "isanonymous", "Y");
		// This puts the friend into my visitor list, which is the route used below to reach their
		// profile.
		visit(me, friend);

		// the friend's profile, reached from the visitors
		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_lookvisitor");
		waitForRows("visitor_list", 1);
		host.item("visitor_list", 1);
		assertTrue(host.current() instanceof FriendDetailActivity);
		host.click("微八卦");
		assertTrue(host.current() instanceof MymicrogossipyActivity);
		assertEquals("老友的微八卦", text("query_title"));
		waitForRows(LIST, 1);
		assertEquals("署名的八卦", textInRow(LIST, 0, R.id.feed_item_etv_content));
		// On a friend's list the publish header is hidden.
		assertEquals(View.GONE, host.current().findViewById(R.id.layout_header_microtrip).getVisibility());
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
