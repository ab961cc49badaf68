/*
 * Tests the gossip list (articles of type "1") reached from the 发现 tab, publishing to it, and
 * searching it. Articles carry an isanonymous flag, and the list shows "匿名" in place of the author
 * for "Y". The first test fixes the location with AppHost.locate and publishes anonymously from
 * MicroTripArticlePublishActivity. It then checks the stored article and what the server's list
 * call returns to another account and to the author. The second test searches by account in
 * MicrotripQueryActivity. findGossip calls the list URL directly, without the app.
 */
package com.peltara.wx.microtrip.microgossipy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.find.MicroGossipyActivity;
import com.peltara.wx.microtrip.MicroTripFragment;
import com.peltara.wx.microtrip.MicrotripTestBase;
import com.peltara.wx.microtrip.publish.MicroTripArticlePublishActivity;
import com.peltara.wx.microtrip.query.MicrotripQueryActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The gossip (微八卦) list from the 发现 tab and publishing to it, anonymously or not; its search
 * (MicrotripQueryActivity).
 */
public class MicrogossipyTest extends MicrotripTestBase {

	@Test
	public void browseGossipAndPublishAnonymously() {
		String other = newAccount("小张", "pw");
		publish(other, "1", "听说楼下开了新店", "isanonymous", "N");
		publish(other, "1", "悄悄话", "isanonymous", "Y");
		final String me = newAccount("小李", "pw");
		// The location is set before login, so the published article carries latitude "31.2304".
		AppHost.locate(31.2304, 121.4737);
		login(me, "pw");
		host.click("btn_find");
		host.click("layout_find_micro_gossipy");
		assertTrue(host.current() instanceof MicroGossipyActivity);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microgossipyList.size() == 2;
			}
		});
		// Row 0 is the newer, anonymous article; row 1 keeps its author's name.
		assertEquals("匿名", text(row(listOf(MicroTripFragment.microgossipyList), 0), "feed_item_htv_name"));
		assertEquals("小张", text(row(listOf(MicroTripFragment.microgossipyList), 1), "feed_item_htv_name"));

		host.click("layout_header_microtrip");
		assertTrue(host.current() instanceof MicroTripArticlePublishActivity);
		host.click("btn_pub");
		// Publishing with no content and no picture only raises this toast.
		assertEquals("请输入内容或添加图片", host.latestToast());
		((TextView) host.current().findViewById(com.peltara.wx.R.id.content)).setText("我也听说了");
		// Checking the box stores the article with isanonymous "Y".
		host.click("cb_isanonymous");
		host.click("btn_pub");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// After publishing, the app returns to MicroGossipyActivity with 3 articles, mine
				// first.
				return host.current() instanceof MicroGossipyActivity && MicroTripFragment.microgossipyList.size() == 3;
			}
		});
		assertEquals("我也听说了", MicroTripFragment.microgossipyList.get(0).getContent());
		// Mine is the third article in the server's list, after the two published before login.
		JSONObject onServer = server.store.tripArticles().get(2);
		assertEquals(me, onServer.getString("createAccount"));
		assertEquals("1", onServer.getString("articleType"));
		assertEquals("Y", onServer.getString("isanonymous"));
		assertEquals("31.2304", onServer.getString("latitude"));

		// others get it without its author
		JSONObject seen = findGossip(other).getJSONArray("data").getJSONObject(0);
		assertEquals(me, seen.getString("createAccount"));
		assertNull(seen.get("user"));
		assertEquals("小李", findGossip(me).getJSONArray("data").getJSONObject(0).getJSONObject("user").getString("nick"));
	}

	@Test
	public void searchGossipByAccountLeavesOutTheAnonymous() {
		final String other = newAccount("小张", "pw");
		publish(other, "1", "署名的", "isanonymous", "N");
		publish(other, "1", "匿名的", "isanonymous", "Y");
		publish(newAccount("小王", "pw"), "1", "别人的", "isanonymous", "N");
		login(newAccount("小李", "pw"), "pw");
		host.click("btn_find");
		host.click("layout_find_micro_gossipy");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microgossipyList.size() == 3;
			}
		});

		host.click("layout_header_search");
		assertTrue(host.current() instanceof MicrotripQueryActivity);
		assertEquals("微八卦检索", String.valueOf(((TextView) host.view("query_title")).getText()));
		// The time filter is hidden in the gossip search.
		assertEquals(View.GONE, host.current().findViewById(com.peltara.wx.R.id.layout_query_time).getVisibility());
		host.type("query_et_account", other);
		host.click("btn_query");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Of other's two articles, only the signed one matches the search. The anonymous
				// one and 小王's article are both left out.
				return MicroTripFragment.microgossipyList.size() == 1;
			}
		});
		assertEquals("署名的", MicroTripFragment.microgossipyList.get(0).getContent());
	}

	private static JSONObject findGossip(String account) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("account", account);
		p.put("articleType", "1");
		// Asks for page 0 with 10 per page, so item 0 is the newest article.
		p.put("pgSize", 10);
		p.put("pgNo", 0);
		return JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MICROTRIP_GETLIST_URL, p));
	}

	/**
	 * Reads a TextView by id inside the given row.
	 */
	private static String text(View row, String idName) {
		return String.valueOf(((TextView) row.findViewById(id(idName))).getText());
	}
}
