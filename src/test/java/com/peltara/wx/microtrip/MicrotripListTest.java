/*
 * Tests the 微行 tab's two article lists against articles that another account publishes through the
 * server. It reads both the static lists held by MicroTripFragment and the row views their
 * adapters build. The first test publishes twelve local articles (type "0") and one trip article
 * (type "2"). It then checks the first-page sizes, the row texts, the ArticleDBManager cache,
 * loading more and refreshing. The other tests check that like, collect and delete taps change
 * both the server's stored article and the list. type() builds the query map for the cache, and
 * text() reads a TextView inside a row.
 */
package com.peltara.wx.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.microtrip.manager.ArticleDBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The 微行 tab's local and trip lists (refresh, load more, the wx_article cache), liking and unliking,
 * collecting and uncollecting, deleting my article, with another person's articles published through the
 * server.
 */
public class MicrotripListTest extends MicrotripTestBase {

	@Test
	public void theTabShowsLocalAndTripArticlesAndLoadsMore() {
		String other = newAccount("小张", "pw");
		// Twelve articles give a first page of 10 and a second page of 2. The newest comes first,
		// so row 0 shows "本地活动12".
		for (int i = 1; i <= 12; i++) {
			publish(other, "0", "本地活动" + i, "activeproject", "羽毛球", "activepoint", "体育馆", "visitTime", "2024年5月3日 9时5分");
		}
		publish(other, "2", "去看海", "departure", "北京", "destination", "青岛", "trafficType", "3", "trafficNo", "G123",
				"visitTime", "2024年6月1日");
		// Logging in as a second account makes every published article someone else's.
		login(newAccount("小李", "pw"), "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 10 && MicroTripFragment.microTipList.size() == 1;
			}
		});

		PullToRefreshListView local = listOf(MicroTripFragment.localList);
		View first = row(local, 0);
		assertEquals("本地活动12", text(first, "feed_item_etv_content"));
		assertEquals("小张", text(first, "feed_item_htv_name"));
		// The Chinese-form visitTime is shown as two-digit month-day and hour:minute.
		assertEquals("05-03 09:05", text(first, "local_time"));
		View trip = row(listOf(MicroTripFragment.microTipList), 0);
		assertEquals("北京", text(trip, "trip_departure"));
		// trafficType "3" is displayed as "火车".
		assertEquals("火车", text(trip, "trip_traffictype"));
		// the first pages are the cache of their types
		assertEquals(10, ArticleDBManager.getManager().queryList(type("0")).size());
		assertEquals(1, ArticleDBManager.getManager().queryList(type("2")).size());

		// Pulling up with true loads the next page. 10 + 2 = 12 rows, and the oldest, "本地活动1",
		// ends at index 11.
		host.pull(local, true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 12;
			}
		});
		assertEquals("本地活动1", MicroTripFragment.localList.get(11).getContent());
		// a page past the end adds nothing and says so; the cache keeps the first page
		ShadowToast.reset();
		host.pull(local, true);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "无符合检索条件的记录".equals(host.latestToast());
			}
		});
		assertEquals(12, MicroTripFragment.localList.size());
		assertEquals(10, ArticleDBManager.getManager().queryList(type("0")).size());

		// pulling down starts again from the first page
		host.pull(local, false);
		// The list shrinks from 12 back to 10, so the refresh replaces the rows instead of merging
		// them.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 10;
			}
		});
	}

	@Test
	public void likeAndUnlikeAnArticle() {
		String other = newAccount("小张", "pw");
		final String articleId = publish(other, "0", "一起打球", "activeproject", "羽毛球");
		final String me = newAccount("小李", "pw");
		login(me, "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 1;
			}
		});
		PullToRefreshListView local = listOf(MicroTripFragment.localList);

		// A like is stored on the server as an entry in the article's comments array, carrying my
		// account. The same button removes it again at the second tap.
		tapInRow(local, 0, "feed_item_layout_like_out");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.tripArticle(articleId).getJSONArray("comments").size() == 1;
			}
		});
		assertEquals(me, server.store.tripArticle(articleId).getJSONArray("comments").getJSONObject(0).getString("createAccount"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row is rebuilt inside the callable because row() asks the adapter for a
				// fresh view each time; a view built before the update would keep the old count.
				return "1".equals(text(row(listOf(MicroTripFragment.localList), 0), "feed_item_htv_likecount"));
			}
		});

		tapInRow(local, 0, "feed_item_layout_like_out");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.tripArticle(articleId).getJSONArray("comments").isEmpty()
						&& "0".equals(text(row(listOf(MicroTripFragment.localList), 0), "feed_item_htv_likecount"));
			}
		});
	}

	@Test
	public void collectAndUncollectAnArticle() {
		String other = newAccount("小张", "pw");
		final String articleId = publish(other, "2", "去看海", "departure", "北京", "destination", "青岛",
				"visitTime", "2024年6月1日");
		final String me = newAccount("小李", "pw");
		login(me, "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microTipList.size() == 1;
			}
		});
		PullToRefreshListView trips = listOf(MicroTripFragment.microTipList);

		// Collecting adds an entry to the server's collections and to the listed article's own
		// collections. The wait needs both, then the row reads "已收藏".
		tapInRow(trips, 0, "feed_item_layout_collection_out");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.tripArticle(articleId).getJSONArray("collections").size() == 1
						&& MicroTripFragment.microTipList.get(0).getCollections().size() == 1;
			}
		});
		assertEquals(me, server.store.tripArticle(articleId).getJSONArray("collections").getJSONObject(0).getString("createAccount"));
		assertEquals("已收藏", text(row(trips, 0), "feed_item_htv_collectionstate"));

		tapInRow(trips, 0, "feed_item_layout_collection_out");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.tripArticle(articleId).getJSONArray("collections").isEmpty()
						&& MicroTripFragment.microTipList.get(0).getCollections().isEmpty();
			}
		});
		// After uncollecting, the state label is empty.
		assertEquals("", text(row(trips, 0), "feed_item_htv_collectionstate"));
	}

	@Test
	public void deleteMyArticleAfterConfirming() {
		String other = newAccount("小张", "pw");
		String me = newAccount("小李", "pw");
		publish(other, "0", "别人的");
		// Mine is published last, so with newest first it is row 0, and only that row's delete
		// button is visible.
		final String mine = publish(me, "0", "我的");
		login(me, "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 2;
			}
		});
		PullToRefreshListView local = listOf(MicroTripFragment.localList);
		// only my own article offers the delete button
		assertEquals(View.VISIBLE, row(local, 0).findViewById(id("feed_item_layout_delete_out")).getVisibility());
		assertEquals(View.GONE, row(local, 1).findViewById(id("feed_item_layout_delete_out")).getVisibility());

		// cancelling keeps it
		tapInRow(local, 0, "feed_item_layout_delete_out");
		// The left dialog button cancels. Nothing can be awaited, so 0.5 passes before the test
		// checks that the article is still on the server and in the list.
		host.click("dialog_custom_left");
		host.pass(0.5);
		assertTrue(server.store.tripArticle(mine) != null);
		assertEquals(2, MicroTripFragment.localList.size());

		tapInRow(local, 0, "feed_item_layout_delete_out");
		// The right dialog button confirms the delete.
		host.click("dialog_custom_right");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 1;
			}
		});
		// The article is gone from the server, the list and the cache by id, while the cache still
		// holds the other account's article.
		assertNull(server.store.tripArticle(mine));
		assertEquals("别人的", MicroTripFragment.localList.get(0).getContent());
		assertNull(ArticleDBManager.getManager().queryById(mine));
		assertFalse(ArticleDBManager.getManager().queryList(type("0")).isEmpty());
	}

	/**
	 * A query map holding only articleType, the form ArticleDBManager.queryList is given here.
	 */
	static Map<String, String> type(String articleType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("articleType", articleType);
		return map;
	}

	/**
	 * Throws if the id is not a TextView in that row. getText is a CharSequence, hence
	 * String.valueOf.
	 */
	static String text(View row, String idName) {
		return String.valueOf(((TextView) row.findViewById(id(idName))).getText());
	}

}
