/*
 * Tests ReplyProfileActivity, opened by tapping a row of the 微行 list. Before login, other accounts
 * post likes and comments through the reply URL using comment(). The first test checks the header
 * and the comment list, then replies to the friend's comment with typed text plus the first
 * emoticon, and checks the stored reply and its row. The second test covers a trip article without
 * comments, the empty-input toast, and liking and unliking from the header, and checks that the
 * list's article follows. The third test checks a first plain comment. The text() overloads read a
 * TextView on screen or inside a given view, and grid() finds the emoticon GridView.
 */
package com.peltara.wx.microtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * An article's detail (ReplyProfileActivity) from the list: the author's profile, the likes and the
 * comments the server holds; commenting, replying to a comment with an emoticon, liking there.
 */
public class ReplyProfileTest extends MicrotripTestBase {

	@Test
	public void readTheCommentsAndReplyToOneWithAnEmoticon() {
		String author = newAccount("小张", "pw");
		final String friend = newAccount("小王", "pw");
		final String articleId = publish(author, "0", "周六打球", "activeproject", "羽毛球");
		// The like goes in first with null content, then the comment. Both land in the article's
		// comments array, so my reply later sits at index 2.
		comment(friend, articleId, "1", null);
		comment(friend, articleId, "0", "算我一个");
		final String me = newAccount("小李", "pw");
		login(me, "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 1;
			}
		});
		tapInRow(listOf(MicroTripFragment.localList), 0, "feed_item_layout_root");
		assertTrue(host.current() instanceof ReplyProfileActivity);
		// Waits until the list adapter counts 2 and the author's age field is no longer empty, so
		// the profile and the comments have both loaded.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) host.view("feedprofile_lv_list")).getAdapter().getCount() == 2
						&& !"".equals(text("header_feed_htv_age"));
			}
		});
		assertEquals("周六打球", text("header_feed_etv_content"));
		assertEquals("小张", text("header_feed_etv_name"));
		// The friend's like gives a like count of "1" and puts 小王 among the likers.
		assertEquals("1", text("header_feed_tv_likecount"));
		assertTrue(text("header_feed_etv_dolikepeople").contains("小王"));
		// text(View, ...) returns the first matching view in the list, which is the first comment
		// row.
		assertEquals("算我一个", text(host.view("feedprofile_lv_list"), "feedcomment_item_etv_content"));

		// a reply to 小王's comment, with an emoticon from the panel
		host.item("feedprofile_lv_list", 1);
		assertEquals("回复" + friend, String.valueOf(((TextView) host.view("feedprofile_eet_editer")).getHint()));
		host.type("feedprofile_eet_editer", "我也去");
		// typing leaves the cursor after the text
		((android.widget.EditText) host.view("feedprofile_eet_editer")).setSelection(3);
		host.click("feedprofile_iv_emote");
		// grid() takes the first GridView in the input panel. Child 0 at position 0 is the
		// emoticon that appears as "[e01]" in the stored content.
		GridView emoticons = grid(host.view("feedprofile_eiv_input"));
		emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
		host.click("feedprofile_btn_send");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count of "2" is the friend's comment plus my reply; the like is not counted.
				return "2".equals(text("header_feed_tv_commentcount"));
			}
		});
		JSONArray comments = server.store.tripArticle(articleId).getJSONArray("comments");
		// Index 2 follows the like (0) and the friend's comment (1).
		JSONObject reply = comments.getJSONObject(2);
		assertEquals("2", reply.getString("type"));
		assertEquals(me, reply.getString("createAccount"));
		assertEquals(friend, reply.getString("toAccount"));
		// The stored content is "回复", the account, ":", the typed text and the emoticon code. The
		// new reply is also the first row found in the list.
		assertEquals("回复" + friend + ":我也去[e01]", reply.getString("content"));
		assertEquals("回复" + friend + ":我也去[e01]", text(host.view("feedprofile_lv_list"), "feedcomment_item_etv_content"));
	}

	@Test
	public void likeInTheDetailAndCommentsAreNotEmpty() {
		String author = newAccount("小张", "pw");
		final String articleId = publish(author, "2", "去看海", "departure", "北京", "destination", "青岛",
				"visitTime", "2024年6月1日");
		login(newAccount("小李", "pw"), "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.microTipList.size() == 1;
			}
		});
		tapInRow(listOf(MicroTripFragment.microTipList), 0, "feed_item_layout_root");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A trip article without comments shows "暂无评论" in the loading field.
				return "暂无评论".equals(text("header_feed_tv_loading"));
			}
		});
		assertEquals("青岛", text("trip_destimention"));

		host.click("feedprofile_btn_send");
		// Sending with an empty editor only raises this toast.
		assertEquals("请输入评论内容", host.latestToast());

		host.click("header_feed_layout_like");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text("header_feed_tv_likecount"));
			}
		});
		// The header like is stored as type "1", the same type comment() uses for likes.
		assertEquals("1", server.store.tripArticle(articleId).getJSONArray("comments").getJSONObject(0).getString("type"));
		host.click("header_feed_layout_like");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(text("header_feed_tv_likecount"));
			}
		});
		assertTrue(server.store.tripArticle(articleId).getJSONArray("comments").isEmpty());
		// the list's row follows the detail
		host.click("layout_reply_return");
		assertEquals(0, MicroTripFragment.microTipList.get(0).getComments().size());
	}

	@Test
	public void aFirstCommentIsStoredAsTyped() {
		final String articleId = publish(newAccount("小张", "pw"), "0", "去爬山", "activeproject", "爬山");
		login(newAccount("小李", "pw"), "pw");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MicroTripFragment.localList.size() == 1;
			}
		});
		tapInRow(listOf(MicroTripFragment.localList), 0, "feed_item_layout_root");
		host.type("feedprofile_eet_editer", "我也想去爬山");
		host.click("feedprofile_btn_send");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text("header_feed_tv_commentcount"));
			}
		});
		// With no comment chosen, the text is stored without a "回复" prefix.
		assertEquals("我也想去爬山", server.store.tripArticle(articleId).getJSONArray("comments").getJSONObject(0).getString("content"));
		assertEquals("我也想去爬山", text(host.view("feedprofile_lv_list"), "feedcomment_item_etv_content"));
	}

	/** Another person comments ("0") on or likes ("1") an article through the server. */
	private static void comment(String account, String articleId, String type, String content) {
		Map<String, Object> p = new HashMap<String, Object>();
		// nanoTime gives two calls in quick succession different comment ids.
		p.put("commentId", String.valueOf(System.nanoTime()));
		p.put("createAccount", account);
		p.put("articleId", articleId);
		p.put("type", type);
		p.put("content", content);
		p.put("createtime", "2024-05-01 10:00:00");
		// The server must answer with ret "0", or the setup fails here.
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MICROTRIP_REPLY_URL, p)).getString("ret"));
	}

	private String text(String idName) {
		// Looks the id up in the current activity; an id missing there throws instead of returning
		// empty.
		return String.valueOf(((TextView) host.current().findViewById(id(idName))).getText());
	}

	private static String text(View in, String idName) {
		return String.valueOf(((TextView) in.findViewById(id(idName))).getText());
	}

	/**
	 * Searches depth-first in child order and returns the first GridView found, or null if there
	 * is none.
	 */
	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}
}
