/*
 * Checks the trip list screen for the logged-in account and for a friend opened from the visitor
 * list. Posts of several types are seeded on the test server. The list must show only the local
 * ("0") and trip ("2") articles, each with its own detail view. The first test also publishes a
 * trip from the list header. It then checks both the refreshed list and the server's stored trip
 * articles.
 */
package com.peltara.wx.me.mymicrotrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peltara.wx.host.AppHost;
import com.peltara.wx.R;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.me.MeTestBase;
import com.peltara.wx.microtrip.publish.TripArticleActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * My trips (微行程: local and trip articles), or a friend's.
 */
public class MymicrotripActivityTest extends MeTestBase {

	private static final String LIST = "myfeedlist_mmrlv_list";

	@Test
	public void myTripListShowsMyLocalAndTripArticlesAndOffersPublishing() {
		String me = newAccount("行者", "secret1");
		// Three posts of types "2", "1" and "0" are seeded; the gossip post (type "1") must not
		// appear, leaving 2 rows.
		publish(me, "2", "去大理看洱海", "visitTime", "2024年05月03日", "departure", "昆明", "destination", "大理",
				"trafficType", "0");
		publish(me, "1", "一条八卦", "isanonymous", "N");
		publish(me, "0", "周末爬山", "activeproject", "爬山", "activepoint", "香山");

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_microlog");
		assertEquals("我的微行日志", text("query_title"));
		waitForRows(LIST, 2);
		assertEquals("周末爬山", textInRow(LIST, 0, R.id.feed_item_etv_content));
		// A local article row shows its activepoint, while a trip row shows its destination in a
		// separate view.
		assertEquals("香山", textInRow(LIST, 0, R.id.local_activepoint));
		assertEquals("去大理看洱海", textInRow(LIST, 1, R.id.feed_item_etv_content));
		assertEquals("大理", textInRow(LIST, 1, R.id.trip_destimention));

		// publishing from here (the trip form, shown first) puts the new article on top of the list
		AppHost.locate(39.99, 116.30);
		host.click("layout_header_microtrip");
		assertTrue(host.current() instanceof TripArticleActivity);
		// The trip form is opened with the extra "ME" set to "Y".
		assertEquals("Y", host.current().getIntent().getStringExtra("ME"));
		host.type("content", "下周去青岛");
		host.type("departure", "北京");
		host.type("destination", "青岛");
		host.type("et_trafficno", "G175");
		// Opens the date dialog; button1, the dialog's positive button, accepts its preset date.
		host.click("layout_visitTime");
		host.click("button1");
		host.click("btn_pub");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof MymicrotripActivity;
			}
		});
		assertEquals(3, rows(LIST).getCount());
		assertEquals("下周去青岛", textInRow(LIST, 0, R.id.feed_item_etv_content));
		// The newest stored trip article on the server holds the same content, so the post reached
		// the server and not only the list.
		assertEquals("下周去青岛", server.store.tripArticles().get(server.store.tripArticles().size() - 1).getString("content"));
	}

	@Test
	public void aFriendsTripListShowsTheirArticlesUnderTheirName() {
		String me = newAccount("看客", "secret1");
		String friend = newAccount("驴友", "secret1");
		publish(friend, "0", "朋友的周末", "activeproject", "骑行", "activepoint", "环湖");
		visit(me, friend);

		login(me, "secret1");
		host.click("btn_me");
		host.click("layout_me_lookvisitor");
		waitForRows("visitor_list", 1);
		host.item("visitor_list", 1);
		assertTrue(host.current() instanceof FriendDetailActivity);
		// On the friend's profile, the "微行动态" label opens this same list screen, and the title
		// carries the friend's nickname.
		host.click("微行动态");
		assertTrue(host.current() instanceof MymicrotripActivity);
		assertEquals("驴友的微行日志", text("query_title"));
		waitForRows(LIST, 1);
		assertEquals("朋友的周末", textInRow(LIST, 0, R.id.feed_item_etv_content));
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
