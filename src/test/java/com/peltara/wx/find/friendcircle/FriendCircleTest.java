/*
 * Tests the friend circle end to end: the app is driven through `host`, while other people
 * publish, comment, like and delete through direct HTTP calls to the server. Every published
 * article and every reply draws its id from the shared counter nextGid, so ids keep rising within
 * a run and later items are newer. Assertions look at three layers: the rows the list adapters
 * build, the article records in the server store, and the app's local FriendCircleManager cache.
 * openCircle() and row() are the usual way in, and they pump the host so lists are filled before a
 * row is read.
 */
package com.peltara.wx.find.friendcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.R;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.component.layout.CommentListView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.friendcircle.manager.FriendCircleManager;
import com.peltara.wx.host.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The friend circle: browsing the friend and nearby circles, publishing, commenting and replying,
 * liking, deleting, the circle homes and the article detail screens. Other people act through the stand-in
 * server as their clients would.
 */
public class FriendCircleTest extends AppTestBase {

	// ------------------------------------------------------------------ the main flows

	@Test
	public void browsingShowsFriendsArticlesAndThoseNearbyWithTheirPhotos() throws Exception {
		// Only the friend is linked to me. The stranger and the neighbour are plain accounts that
		// may appear only in the nearby page.
		String me = newAccount("小明", "pw");
		String friend = befriend(me, "小红");
		String stranger = newAccount("路人", "pw");
		String neighbour = newAccount("邻居", "pw");
		server.store.setLocation(me, 31.2300, 121.4700, "上海");
		// The photo is stored as a 400 by 300 JPEG, matching the ow/oh/tw/th sizes that
		// publishAs() writes for every image key.
		server.files.put("/photo-1", jpeg(400, 300), "image/jpeg");
		publishAs(friend, "小红", "今天天气好", null, null, "photo-1");
		// publishAs() takes longitude before latitude. The neighbour therefore sits at latitude
		// 31.23, 0.01° of longitude east of me.
		publishAs(stranger, "路人", "陌生人的动态", 116.40, 39.90);
		publishAs(neighbour, "邻居", "楼下新开了家面馆", 121.4800, 31.2300);

		login(me, "pw");
		final FriendCircleActivity circle = openCircle();

		assertEquals(1, circle.friendCircle.mAdapter.getCount());
		final View row = row(circle.friendCircle, 0);
		assertEquals("小红", text(row, R.id.name));
		assertEquals("今天天气好", text(row, R.id.text));
		// The photo loads after the row is built, so the test waits up to ten seconds for a bitmap
		// to be set.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) row.findViewById(R.id.singleImageView)).getDrawable() instanceof BitmapDrawable;
			}
		});

		host.click("title_near_circle");
		assertEquals(1, circle.nearCircle.mAdapter.getCount());
		View near = row(circle.nearCircle, 0);
		assertEquals("楼下新开了家面馆", text(near, R.id.text));
		// At latitude 31.23, 0.01° of longitude is roughly 950 m, and the row shows it as "951m".
		assertEquals("951m", text(near, R.id.distance));
		// The local cache holds one article for each of the two keys queried, one per page.
		assertEquals(1, FriendCircleManager.getManager().queryArticle("", 1).size());
		assertEquals(1, FriendCircleManager.getManager().queryArticle("1", 1).size());
	}

	@Test
	public void publishingSendsTextPhotosAndThePlaceAndShowsTheArticleOnTop() throws Exception {
		// The fix is set before the publish screen opens, so the article carries these
		// coordinates.
		AppHost.locate(31.2304, 121.4737);
		String me = newAccount("小明", "pw");
		login(me, "pw");
		final FriendCircleActivity circle = openCircle();

		host.click("layout_header_friendcircle");
		host.type("content", "周末去爬山");
		// Cell 0 opens the picker dialog, and its left button asks the camera, which answerPhoto()
		// plays. A gallery photo is then added, and cell 1 picks it through the album. The article
		// ends up with two images.
		host.item("imageGridView", 0);
		host.click("dialog_custom_left"); // 拍照
		host.answerPhoto();
		host.galleryPhoto();
		host.item("imageGridView", 1);
		host.click("dialog_custom_right"); // 相册
		host.item("select_photos_grid", 0);
		host.click("select_photos_done");
		host.click("layout_publish_save");
		// Publishing runs in the background, so the test waits until the publish screen has closed
		// and the circle is on top again.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() == circle;
			}
		});

		assertEquals("发布成功", host.latestToast());
		FriendCircleArticle shown = circle.friendCircle.mAdapter.getItem(0);
		assertEquals("周末去爬山", text(row(circle.friendCircle, 0), R.id.text));
		JSONObject held = server.store.article(shown.getGid());
		assertEquals(me, held.getString("account"));
		assertEquals("周末去爬山", JSON.parseObject(held.getString("content")).getString("content"));
		// The server keeps geo as [longitude, latitude].
		assertEquals(121.4737, held.getJSONArray("geo").getDoubleValue(0), 1e-6);
		assertEquals(31.2304, held.getJSONArray("geo").getDoubleValue(1), 1e-6);
		final JSONArray images = JSON.parseArray(held.getString("thumbnail"));
		assertEquals(2, images.size());
		// For the album photo, the image and its thumbnail were stored under different keys.
		assertFalse(images.getJSONObject(1).getString("image").equals(images.getJSONObject(1).getString("thumbnail")));
		// The uploads can finish after the publish reply, so the test waits until every image and
		// thumbnail key exists in the file store.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < images.size(); i++) {
					if (file(images.getJSONObject(i).getString("image")) == null
							|| file(images.getJSONObject(i).getString("thumbnail")) == null) {
						return false;
					}
				}
				return true;
			}
		});
		assertNotNull(FriendCircleManager.getManager().get(shown.getGid()));
	}

	@Test
	public void commentingAndReplyingShowUnderTheArticleAndReachTheServer() throws Exception {
		String me = newAccount("小明", "pw");
		String friend = befriend(me, "小红");
		String gid = publishAs(friend, "小红", "新书推荐", null, null);
		// The comment's gid is kept so the reply below can be checked to point at it.
		String friendsComment = commentAs(friend, "小红", gid, "大家来看看");

		login(me, "pw");
		FriendCircleActivity circle = openCircle();
		View row = row(circle.friendCircle, 0);
		row.findViewById(R.id.commentButton).performClick();
		host.type("messageEditText", "好书！");
		host.click("sendMessageButton");
		CommentListView comments = (CommentListView) row.findViewById(R.id.commentListView);
		comments.getChildAt(0).performClick(); // 回复小红的评论
		assertEquals("回复小红：", ((TextView) host.view("messageEditText")).getHint().toString());
		host.type("messageEditText", "借我看看");
		host.click("sendMessageButton");
		// One second lets both requests reach the server before the comment rows and the server
		// record are compared.
		host.pass(1);

		// The rows are the friend's comment, my comment, and my reply to the friend.
		assertEquals(3, comments.getChildCount());
		assertEquals("好书！", text(comments.getChildAt(1), R.id.content));
		assertEquals("小红", text(comments.getChildAt(2), R.id.replyName));
		JSONArray held = server.store.article(gid).getJSONArray("comments");
		assertEquals(3, held.size());
		// In the server record a comment has type "0" and a reply has type "1". The reply's
		// commentId names the comment it answers.
		assertEquals("0", held.getJSONObject(1).getString("type"));
		assertEquals(me, held.getJSONObject(1).getString("account"));
		assertEquals("1", held.getJSONObject(2).getString("type"));
		assertEquals(friendsComment, held.getJSONObject(2).getString("commentId"));
		assertEquals("借我看看", JSON.parseObject(held.getJSONObject(2).getString("content")).getString("content"));
	}

	@Test
	public void likingAndUnlikingTurnTheHeartTheCountAndTheServersLikes() throws Exception {
		String me = newAccount("小明", "pw");
		String friend = befriend(me, "小红");
		String gid = publishAs(friend, "小红", "看日出", null, null);
		// The friend likes first, so the count starts at 1 and my like moves it to 2.
		likeAs(friend, "小红", gid);

		login(me, "pw");
		View row = row(openCircle().friendCircle, 0);
		assertEquals("1", text(row, R.id.likeNum));
		row.findViewById(R.id.likeButton).performClick();
		host.pass(1);
		assertEquals("2", text(row, R.id.likeNum));
		assertTrue(text(row, R.id.etv_dolikepeople).contains("小明"));
		assertEquals(2, likes(gid));

		// A second tap on the same heart takes my like back, and the count returns to 1 on screen
		// and on the server.
		row.findViewById(R.id.likeButton).performClick();
		host.pass(1);
		assertEquals("1", text(row, R.id.likeNum));
		assertFalse(text(row, R.id.etv_dolikepeople).contains("小明"));
		assertEquals(1, likes(gid));
	}

	@Test
	public void deletingMyArticleInItsDetailUpdatesTheOpenLists() throws Exception {
		String me = newAccount("小明", "pw");
		// The article to delete is published first. Newer articles come first, so it ends up at
		// row 1 of the circle.
		String gid = publishAs(me, "小明", "要删掉的动态", null, null);
		publishAs(me, "小明", "留下的动态", null, null);

		login(me, "pw");
		FriendCircleActivity circle = openCircle();
		assertEquals(2, circle.friendCircle.mAdapter.getCount());
		row(circle.friendCircle, 1).findViewById(R.id.icon).performClick(); // 自己的头像
		host.pump();
		MyCircleHomeActivity home = (MyCircleHomeActivity) host.current();
		// One second lets my circle home load its list.
		host.pass(1);
		// Position 0 of this list is a header, so position 2 is the second article: the older one,
		// which is to be deleted.
		host.item("circleListView", 2);
		assertEquals("要删掉的动态", text(host.current().getWindow().getDecorView(), R.id.text));
		host.click("right_button");
		host.click("dialog_custom_right");
		host.pass(1);

		// Deleting in the detail returns to my circle home. The home list and the circle list,
		// still open beneath it, both drop to one article.
		assertTrue(host.current() == home);
		assertEquals(1, home.adapter.getCount());
		assertEquals(1, circle.friendCircle.mAdapter.getCount());
		assertNull(server.store.article(gid));
		assertNull(FriendCircleManager.getManager().get(gid));
	}

	@Test
	public void circleHomesListMyOwnOrAFriendsArticlesAndOpenTheirDetail() throws Exception {
		String me = newAccount("小明", "pw");
		String friend = befriend(me, "小红");
		publishAs(me, "小明", "我的第一条", null, null);
		String gid = publishAs(friend, "小红", "小红的动态", null, null);
		commentAs(me, "小明", gid, "沙发");

		login(me, "pw");
		host.click("btn_me");
		host.click("layout_me_userspace");
		host.pass(1);
		assertEquals("我的微动态", text(host.current().getWindow().getDecorView(), R.id.friendcircle_title));
		assertEquals(1, ((MyCircleHomeActivity) host.current()).adapter.getCount());
		// The cache answers one article of mine for page 1: only "我的第一条" was published by me.
		assertEquals(1, FriendCircleManager.getManager().queryArticles(me, 1).size());
		host.back();

		host.click("btn_find");
		FriendCircleActivity circle = openCircle();
		row(circle.friendCircle, 0).findViewById(R.id.icon).performClick(); // 小红的头像
		host.pump();
		assertTrue(host.current() instanceof FriendDetailActivity);
		// The friend's circle entry is found by its text, not by an id.
		host.click("朋友圈");
		host.pass(1);
		MyCircleHomeActivity home = (MyCircleHomeActivity) host.current();
		assertEquals("小红的微动态", text(home.getWindow().getDecorView(), R.id.friendcircle_title));
		assertEquals(1, home.adapter.getCount());
		// Position 1 is the friend's only article; position 0 is the header.
		host.item("circleListView", 1);

		View detail = host.current().getWindow().getDecorView();
		assertEquals("小红的动态", text(detail, R.id.text));
		assertEquals("沙发", text(((CommentListView) detail.findViewById(R.id.commentListView)).getChildAt(0), R.id.content));
		assertEquals(View.GONE, detail.findViewById(R.id.layout_header_detail).getVisibility());
		host.click("commentButton");
		host.type("messageEditText", "赞一个");
		host.click("sendMessageButton");
		host.click("likeButton");
		host.pass(1);
		JSONArray held = server.store.article(gid).getJSONArray("comments");
		assertEquals("赞一个", JSON.parseObject(held.getJSONObject(1).getString("content")).getString("content"));
		// Only my like is counted: the friend never liked this article.
		assertEquals(1, likes(gid));
	}

	@Test
	public void likingInTheDetailCountsTheLikeList() throws Exception {
		String me = newAccount("甲甲", "pw");
		String gid = publishAs(me, "甲甲", "周末爬山", null, null);
		likeAs(newAccount("乙乙", "pw"), "乙乙", gid);
		login(me, "pw");
		host.click("btn_me");
		host.click("layout_me_userspace");
		host.pass(1);
		host.item("circleListView", 1);
		View detail = host.current().getWindow().getDecorView();
		host.click("likeButton");
		host.pass(1);
		assertEquals("2", text(detail, R.id.likeNum));
		assertTrue(text(detail, R.id.etv_dolikepeople).contains("甲甲"));
		assertEquals(2, likes(gid));
		host.click("likeButton");
		host.pass(1);
		assertEquals("1", text(detail, R.id.likeNum));
		assertEquals(1, likes(gid));
	}

	@Test
	public void theOlderDetailScreenOpensByAnExplicitIntentAndShowsTheArticle() throws Exception {
		String me = newAccount("小明", "pw");
		String friend = befriend(me, "小红");
		String gid = publishAs(friend, "小红", "旧版详情", null, null);
		likeAs(friend, "小红", gid);
		commentAs(friend, "小红", gid, "自己顶");
		login(me, "pw");
		FriendCircleArticle article = openCircle().friendCircle.mAdapter.getItem(0);

		// This screen is not reached from the lists here. It is started directly with the article,
		// taken from the circle's adapter, as an extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailedActivity.class);
		intent.putExtra("article", article);
		ArticleDetailedActivity detail = host.start(ArticleDetailedActivity.class, intent);

		ListView list = (ListView) detail.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount()); // 正文、点赞、一条评论
		assertEquals("旧版详情", text(list.getChildAt(0), R.id.text));
		assertTrue(text(list.getChildAt(1), R.id.etv_dolikepeople).contains("小红"));
		host.type("messageEditText", "在旧版里评论");
		host.click("sendMessageButton");
		host.pass(1);
		// The comments array also holds likes: the friend's like, the friend's comment, and my new
		// comment make three.
		assertEquals(3, server.store.article(gid).getJSONArray("comments").size());
	}

	// ------------------------------------------------------------------ rules, branches, error paths

	@Test
	public void publishingNeedsTextOrAPhotoAndTakesAtMostNinePhotos() throws Exception {
		String me = newAccount("小明", "pw");
		login(me, "pw");
		openCircle();
		host.click("layout_header_friendcircle");

		// Publishing with neither text nor a photo only shows a toast.
		host.click("layout_publish_save");
		assertEquals("请输入内容或添加图片", host.latestToast());

		// Nine photos are placed in the gallery, so the album can offer nine to pick.
		for (int i = 0; i < 9; i++) {
			host.galleryPhoto();
		}
		host.item("imageGridView", 0);
		host.click("dialog_custom_right");
		for (int i = 0; i < 9; i++) {
			host.item("select_photos_grid", i);
		}
		host.click("select_photos_done");
		// With nine picked, the cell at position 9 follows them. Tapping it gives the limit toast
		// instead of opening a picker.
		host.item("imageGridView", 9);
		assertEquals("最多只能选择9张图片", host.latestToast());
	}

	@Test
	public void theCacheShowsFirstAndStaysWhenTheServersPageIsEmpty() throws Exception {
		String me = newAccount("小明", "pw");
		String friend = befriend(me, "小红");
		String gid = publishAs(friend, "小红", "很快会删", null, null);
		login(me, "pw");
		// The first opening fills the local cache with the friend's article. Back then leaves the
		// circle, so the next opening starts again from the cache.
		openCircle();
		host.back();
		delete(gid); // 小红在她的手机上删了

		FriendCircleActivity circle = openCircle();
		// The server now answers an empty page, which shows the toast, while the cached row stays
		// listed.
		assertEquals("没有找到相关内容", host.latestToast());
		assertEquals("很快会删", text(row(circle.friendCircle, 0), R.id.text));
	}

	@Test
	public void deletingFromTheListTakesTheArticleAwayOnlyWhenTheServerDid() throws Exception {
		String me = newAccount("小明", "pw");
		String gone = publishAs(me, "小明", "别处已删", null, null);
		String kept = publishAs(me, "小明", "这里删", null, null);
		login(me, "pw");
		FriendCircleActivity circle = openCircle();
		// `gone` is deleted on the server while the list still shows it, at row 1 behind the newer
		// `kept`.
		delete(gone);

		row(circle.friendCircle, 1).findViewById(R.id.deleteButton).performClick();
		host.click("dialog_custom_right");
		host.pass(1);
		// The server no longer has `gone`, and the row stays: the list drops an article only when
		// the server's delete went through.
		assertEquals(2, circle.friendCircle.mAdapter.getCount());

		row(circle.friendCircle, 0).findViewById(R.id.deleteButton).performClick();
		host.click("dialog_custom_right");
		host.pass(1);
		assertEquals(1, circle.friendCircle.mAdapter.getCount());
		assertNull(server.store.article(kept));
		assertNull(FriendCircleManager.getManager().get(kept));
	}

	// ------------------------------------------------------------------ helpers

	/** a new account that is a friend of `me` both ways */
	private static String befriend(String me, String nick) {
		String friend = newAccount(nick, "pw");
		// The relation is set both ways with type "0", so each side counts the other as a friend.
		server.store.setRelation(me, friend, "0");
		server.store.setRelation(friend, me, "0");
		return friend;
	}

	/**
	 * Starts 100 s before the class loads and grows by 1000 per id. For example, with a load time
	 * of T, the first publish gets T - 99000. Articles and replies share it, so every id in a run
	 * is unique and larger than the one before.
	 */
	private static long nextGid = System.currentTimeMillis() - 100000;

	/** publishes as the other person's client does; images are keys already in the file store */
	private static String publishAs(String account, String name, String text, Double lng, Double lat,
			String... images) {
		// The gid doubles as the create time, in milliseconds, so articles published later sort as
		// newer.
		String gid = String.valueOf(nextGid += 1000);
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("gid", gid);
		p.put("createtime", gid);
		p.put("account", account);
		p.put("type", 0);
		JSONObject content = new JSONObject();
		content.put("content", text);
		content.put("name", name);
		p.put("content", content.toJSONString());
		// Each image key is given as both image and thumbnail, with 400 by 300 sizes. Without
		// images, neither field is sent.
		if (images.length > 0) {
			JSONArray list = new JSONArray();
			for (String key : images) {
				JSONObject image = new JSONObject();
				image.put("image", key);
				image.put("thumbnail", key);
				image.put("ow", 400);
				image.put("oh", 300);
				image.put("tw", 400);
				image.put("th", 300);
				list.add(image);
			}
			p.put("thumbnail", list.toJSONString());
			p.put("image", list.toJSONString());
		}
		// The place is sent only when a longitude is given, and the latitude is then expected
		// alongside it.
		if (lng != null) {
			p.put("longitude", String.valueOf(lng));
			p.put("latitude", String.valueOf(lat));
		}
		assertEquals("0", call(URLConstant.FRIENDCIRCLE_ARTICLE_PUBLISH_URL, p).getString("ret"));
		return gid;
	}

	/** a comment by another person's client; its gid */
	private static String commentAs(String account, String name, String gid, String text) {
		JSONObject content = new JSONObject();
		content.put("name", name);
		content.put("content", text);
		content.put("type", "0");
		// A comment is a reply of type "0", and its content JSON names the author. The returned
		// gid is the server's id for the comment.
		return reply(account, name, gid, "0", content.toJSONString()).getJSONObject("data").getString("gid");
	}

	private static void likeAs(String account, String name, String gid) {
		JSONObject content = new JSONObject();
		content.put("name", name);
		content.put("content", "");
		// A like is a reply of type "2" with empty text, which is why likes() counts type "2"
		// entries.
		content.put("type", "2");
		reply(account, name, gid, "2", content.toJSONString());
	}

	private static JSONObject reply(String account, String name, String gid, String type, String content) {
		Map<String, Object> p = new HashMap<String, Object>();
		// Replies take their gid and createTime from the same counter as articles.
		long now = nextGid += 1000;
		p.put("gid", now);
		p.put("createTime", now);
		p.put("articleId", gid);
		p.put("account", account);
		p.put("name", name);
		p.put("type", type);
		p.put("content", content);
		JSONObject r = call(URLConstant.FRIENDCIRCLE_REPLY_URL, p);
		assertEquals("0", r.getString("ret"));
		return r;
	}

	private static void delete(String gid) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("articleId", gid);
		assertEquals("0", call(URLConstant.FRIENDCIRCLEARTICLE_DELETE_URL, p).getString("ret"));
	}

	private static JSONObject call(String url, Map<String, Object> params) {
		return JSON.parseObject(HttpAPIRequester.httpPost(url, params));
	}

	private static int likes(String gid) {
		int n = 0;
		// Counts likes in the server record by their type "2" among all the comments.
		for (Object c : server.store.article(gid).getJSONArray("comments")) {
			if ("2".equals(((JSONObject) c).getString("type"))) {
				n++;
			}
		}
		return n;
	}

	private static byte[] file(String key) {
		return server.files.get(StringUtils.getOSSFileURI(key).replaceFirst("^http://[^/]+", ""));
	}

	private static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image of the given size, encoded as JPEG, is enough for the app to decode
		// and show.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** 发现 → 朋友圈, until both pages have the server's answer */
	private FriendCircleActivity openCircle() {
		host.click("btn_find");
		host.click("layout_find_frinds_circle");
		final FriendCircleActivity circle = (FriendCircleActivity) host.current();
		// Waits up to ten seconds until both pages, friends and nearby, have cleared their first
		// flag.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !circle.friendCircle.first && !circle.nearCircle.first;
			}
		});
		return circle;
	}

	/** the shown row of article `index` of one page */
	private View row(FriendCircleFragment page, int index) {
		// Pumps first so that pending list updates are applied before the row is asked for.
		host.pump();
		ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.friendciclelist)).getRefreshableView();
		// The adapter index is shifted by one past the pull-to-refresh list's header. The row view
		// is requested with nothing to reuse.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
