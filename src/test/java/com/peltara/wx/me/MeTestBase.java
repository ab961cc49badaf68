package com.peltara.wx.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.host.AppTestBase;


import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests of the Me lists share: what people do through the server (articles published, collected,
 * commented on, profiles visited, as the microtrip screens and the profile screen send it), the rows of a
 * pull-to-refresh list, and the device's position (for publishing).
 */
public abstract class MeTestBase extends AppTestBase {

	private static long ids = System.currentTimeMillis();

	/** An article published as ArticlePublishRequester sends it; fields are name/value pairs. */
	protected static String publish(String account, String articleType, String content, String... fields) {
		Map<String, Object> p = new HashMap<String, Object>();
		String articleId = String.valueOf(ids++);
		p.put("createAccount", account);
		p.put("articleId", articleId);
		p.put("articleType", articleType);
		p.put("content", content);
		p.put("fileType", "0");
		for (int i = 0; i < fields.length; i += 2) {
			p.put(fields[i], fields[i + 1]);
		}
		post(URLConstant.MICROTRIP_PUBLISH_URL, p);
		return articleId;
	}

	/** type "0" a comment, "1" a like */
	protected static void reply(String account, String articleId, String type, String content) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("commentId", String.valueOf(ids++));
		p.put("createAccount", account);
		p.put("articleId", articleId);
		p.put("type", type);
		p.put("content", content);
		p.put("createtime", "2024-05-01 10:00:00");
		post(URLConstant.MICROTRIP_REPLY_URL, p);
	}

	protected static void collect(String account, String articleId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("collectionId", String.valueOf(ids++));
		p.put("createAccount", account);
		p.put("articleId", articleId);
		p.put("createtime", "2024-05-01 10:00:00");
		post(URLConstant.MICROTRIP_DOCOLLECTION_URL, p);
	}

	/** visitor opens account's profile (FriendDetailActivity.addVisitor) */
	protected static void visit(String account, String visitor) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("account", account);
		p.put("visitorAccount", visitor);
		post(URLConstant.ME_VISITOR_NEW_VISIT, p);
	}

	private static void post(String url, Map<String, Object> p) {
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(url, p)).getString("ret"));
	}

	/** The adapter of the screen's pull-to-refresh list (its header rows not counted). */
	protected ListAdapter rows(String listId) {
		ListView list = ((PullToRefreshListView) host.view(listId)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list shows that many rows. */
	protected void waitForRows(final String listId, final int count) {
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return rows(listId).getCount() == count;
			}
		});
	}

	/** The text of the view of that id in row `position` of the list. */
	protected String textInRow(String listId, int position, int viewId) {
		View row = row(listId, position);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	protected View row(String listId, int position) {
		ListView list = ((PullToRefreshListView) host.view(listId)).getRefreshableView();
		return rows(listId).getView(position, null, list);
	}
}
