package com.peltara.wx.microtrip;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.host.AppTestBase;

import org.junit.Before;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the microtrip tests share: articles of a second account published through the server, and
 * the rows of the article lists (both pages of the 微行 tab use the same list id, so a list is found by
 * the data it shows).
 */
public abstract class MicrotripTestBase extends AppTestBase {

	private static long articleIds = System.currentTimeMillis();

	/** The server is one for the whole JVM: each test starts with no microtrip articles on it. */
	@Before
	public void clearArticles() {
		for (JSONObject article : server.store.tripArticles()) {
			server.store.removeTripArticle(article.getString("articleId"));
		}
	}

	/** Another person publishes an article through the server (as ArticlePublishRequester would). */
	protected static String publish(String account, String articleType, String content, String... fields) {
		Map<String, Object> p = new HashMap<String, Object>();
		String articleId = String.valueOf(articleIds++);
		p.put("createAccount", account);
		p.put("articleId", articleId);
		p.put("articleType", articleType);
		p.put("content", content);
		p.put("fileType", "0");
		for (int i = 0; i < fields.length; i += 2) {
			p.put(fields[i], fields[i + 1]);
		}
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MICROTRIP_PUBLISH_URL, p)).getString("ret"));
		return articleId;
	}

	/** The pull-to-refresh list of the current screen that shows this data list. */
	protected PullToRefreshListView listOf(List<?> data) {
		PullToRefreshListView list = find(host.current().getWindow().getDecorView(), data);
		if (list == null) {
			throw new AssertionError("no list of " + data + " on " + host.dump());
		}
		return list;
	}

	private PullToRefreshListView find(View v, List<?> data) {
		if (v instanceof PullToRefreshListView) {
			ListAdapter adapter = ((PullToRefreshListView) v).getRefreshableView().getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			Object datas = null;
			try {
				datas = adapter.getClass().getMethod("getDatas").invoke(adapter);
			} catch (Exception e) {
				// not an article list
			}
			return datas == data ? (PullToRefreshListView) v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				PullToRefreshListView found = find(((ViewGroup) v).getChildAt(i), data);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Row `position` of the list's data (headers not counted), as the list shows it now. */
	protected View row(PullToRefreshListView list, int position) {
		ListView listView = list.getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		return adapter.getView(position, null, listView);
	}

	/** Taps the view of that id in row `position`. */
	protected void tapInRow(PullToRefreshListView list, int position, String idName) {
		View row = row(list, position);
		row.findViewById(id(idName)).performClick();
		host.pump();
	}

	protected static int id(String name) {
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				"com.peltara.wx");
	}

	protected void waitUntil(Callable<Boolean> condition) {
		waitFor(10, condition);
	}
}
