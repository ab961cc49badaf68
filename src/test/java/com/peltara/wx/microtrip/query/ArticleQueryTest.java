/*
 * Publishes articles directly into the server store, logs in and filters the tab's lists through
 * the query form, checking the lists MicroTripFragment holds statically. The local form matches on
 * the author's sex and on part of the activity name. The trip form matches on departure, part of
 * the destination and a day, and it reopens with the filter that is in use. A filtered result
 * replaces the shown list, but the cached rows in ArticleDBManager are left as they were. A search
 * by interests is refused while the searcher's own profile has none.
 */
package com.peltara.wx.microtrip.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peltara.wx.microtrip.MicroTripFragment;
import com.peltara.wx.microtrip.MicrotripTestBase;
import com.peltara.wx.microtrip.manager.ArticleDBManager;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Filtering the 微行 lists (QueryArticleActivity with its local and trip query forms): the list reloads
 * from the first page with the filter, which the server applies.
 */
public class ArticleQueryTest extends MicrotripTestBase {

	@Test
	public void filterTheLocalArticlesBySexAndActivity() {
		String her = newAccount("小红", "pw");
		// Sex "0" is what the female radio button matches, so the filter below separates this
		// author's articles from the others.
		server.store.updateUser(her, Collections.singletonMap("sex", "0"));
		String him = newAccount("小明", "pw");
		// Three local articles are published: two for badminton, by different authors, and one
		// running article by the same author as the first. Only the first matches both female and
		// "羽毛".
		publish(her, "0", "打羽毛球", "activeproject", "羽毛球");
		publish(him, "0", "也打羽毛球", "activeproject", "羽毛球");
		publish(her, "0", "去跑步", "activeproject", "跑步");
		login(newAccount("小李", "pw"), "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 3;
			}
		});

		host.click("layout_header_search");
		assertTrue(host.current() instanceof QueryArticleActivity);
		assertEquals("本地检索", text("query_title"));
		host.click("query_radiobutton_female");
		// The activity is matched by part of its name: "羽毛" finds "羽毛球".
		host.type("query_et_avtiveproject", "羽毛");
		host.click("btn_query");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 1;
			}
		});
		assertEquals("打羽毛球", MicroTripFragment.localList.get(0).getContent());
		// a filtered page is not the cache
		assertEquals(3, ArticleDBManager.getManager().queryList(type("0")).size());
	}

	@Test
	public void theTripFormFiltersByDayAndPlaceAndKeepsItsValues() {
		String other = newAccount("小张", "pw");
		// The two trips store visitTime in different formats, zero-padded and date only, or
		// unpadded with a time. The day filter has to handle both.
		publish(other, "2", "去青岛", "departure", "北京", "destination", "青岛", "visitTime", "2024年06月01日");
		publish(other, "2", "去大连", "departure", "北京", "destination", "大连", "visitTime", "2024年6月2日 8时0分");
		login(newAccount("小李", "pw"), "pw");
		// The trip list is on the tab's second page, which is why the title is clicked before
		// waiting for the two trips.
		host.click("title_gossipy");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microTipList.size() == 2;
			}
		});

		host.click("layout_header_search");
		assertEquals("异地检索", text("query_title"));
		host.type("query_et_departure", "北京");
		// "青" is part of "青岛" only, so this filter leaves one of the two trips from 北京.
		host.type("query_et_destinition", "青");
		host.click("btn_query");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microTipList.size() == 1;
			}
		});
		assertEquals("去青岛", MicroTripFragment.microTipList.get(0).getContent());

		// the form opens again with the filter in use; a day with no trip empties the list
		host.click("layout_header_search");
		assertEquals("青", text("query_et_destinition"));
		// The clear button empties the restored fields, as the departure check shows, leaving only
		// the day that is picked next.
		host.click("btn_clear");
		assertEquals("", text("query_et_departure"));
		host.click("layout_query_time");
		// The picker's preset day matches neither trip, so the server returns nothing; the list
		// empties and a "no matching records" toast appears.
		host.click("button1");
		host.click("btn_query");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microTipList.isEmpty() && "无符合检索条件的记录".equals(host.latestToast());
			}
		});
	}

	@Test
	public void searchingByInterestsNeedsMyOwn() {
		login(newAccount("小李", "pw"), "pw");
		host.click("layout_header_search");
		host.type("query_et_interests", "爬山");
		host.click("btn_query");
		// The search is refused before any request is sent, and the form stays open.
		assertEquals("请先完善兴趣爱好才能检索别人的信息", host.latestToast());
		assertTrue(host.current() instanceof QueryArticleActivity);
	}

	private String text(String idName) {
		return String.valueOf(((TextView) host.view(idName)).getText());
	}

	/**
	 * Builds the filter map that ArticleDBManager.queryList takes, here selecting cached rows by
	 * article type.
	 */
	static Map<String, String> type(String articleType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("articleType", articleType);
		return map;
	}
}
