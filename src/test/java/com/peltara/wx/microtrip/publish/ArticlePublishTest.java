/*
 * Drives the app through its publish form end to end and then checks three places the article
 * lands: the server's store, the file server and the static lists and database the micro-trip tab
 * reads. The first test fills the local form, which the header button opens from the tab's first
 * page, and publishes it with a photo and a device position set through AppHost.locate. The second
 * test walks both forms one empty field at a time and reads the toast each refused publish shows.
 * It then completes the trip form opened from the second page. Both tests rely on
 * MicrotripTestBase for the account, login, server and waitUntil helpers.
 */
package com.peltara.wx.microtrip.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.entity.Article;
import com.peltara.wx.microtrip.MicroTripFragment;
import com.peltara.wx.microtrip.MicrotripTestBase;
import com.peltara.wx.microtrip.manager.ArticleDBManager;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Publishing a local or trip article from the 微行 tab (TripArticleActivity with its two forms): the
 * photos go to the file store, the current location comes from the device, the article to the server, the
 * local database and the top of its list.
 */
public class ArticlePublishTest extends MicrotripTestBase {

	@Test
	public void publishALocalArticleWithAPhotoAndTheLocation() {
		final String me = newAccount("小李", "pw");
		// The position has to be set before login so that the form reads these coordinates; the
		// server record must later carry them back as the strings "39.9042" and "116.4074".
		AppHost.locate(39.9042, 116.4074);
		login(me, "pw");
		host.click("layout_header_microtrip");
		assertTrue(host.current() instanceof TripArticleActivity);
		assertEquals("本地发布", String.valueOf(((android.widget.TextView) host.view("publish_title")).getText()));

		host.type("activeproject", "羽毛球");
		host.type("activepoint", "体育馆");
		typeContent("周六一起打球");
		host.click("layout_visitTime");
		// Accepting the picker without changing it keeps its preset day, which the visitTime check
		// below expects to be today.
		host.click("button1");
		host.click("layout_visitTime2");
		host.click("button1");
		// Tapping the first grid cell opens the photo choice dialog, its left button picks the
		// source, and answerPhoto supplies the image the app asked for.
		host.item("imageGridView", 0);
		host.click("dialog_custom_left");
		host.answerPhoto();
		host.click("btn_pub");
		// A successful publish closes the form, so leaving TripArticleActivity is the signal that
		// the request has completed.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !(host.current() instanceof TripArticleActivity);
			}
		});

		JSONObject onServer = server.store.tripArticles().get(0);
		assertEquals(me, onServer.getString("createAccount"));
		// The local form sends articleType "0"; the trip form below sends "2".
		assertEquals("0", onServer.getString("articleType"));
		assertEquals("羽毛球", onServer.getString("activeproject"));
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1, and the parts are not zero-padded; on 1
		// June 2024 the expected prefix is "2024年6月1日 ", followed by the time.
		assertTrue(onServer.getString("visitTime").startsWith(today.get(Calendar.YEAR) + "年"
				+ (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日 "));
		assertEquals("39.9042", onServer.getString("latitude"));
		assertEquals("116.4074", onServer.getString("longitude"));
		// thumbnailkey holds a JSON array as a string, and each element names an image key and a
		// thumbnail key. The server files are stored under "/" + key.
		final JSONObject photo = JSONArray.parseArray(onServer.getString("thumbnailkey")).getJSONObject(0);
		// The photo files can reach the file server after the form has closed, so both keys are
		// polled rather than checked once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get("/" + photo.getString("image")) != null
						&& server.files.get("/" + photo.getString("thumbnail")) != null;
			}
		});

		// The new article must be at index 0 of the static local list, with the server's
		// articleId. It must also be findable in the local database by that id.
		Article top = MicroTripFragment.localList.get(0);
		assertEquals(onServer.getString("articleId"), top.getArticleId());
		assertEquals("周六一起打球", top.getContent());
		assertNotNull(ArticleDBManager.getManager().queryById(top.getArticleId()));
	}

	@Test
	public void eachFormChecksItsRequiredFields() {
		login(newAccount("小李", "pw"), "pw");
		host.click("layout_header_microtrip");
		host.click("btn_pub");
		// The required fields are checked in form order (activity, time, place, then content or
		// photo), and one toast is shown per click.
		assertEquals("活动项目不能为空", host.latestToast());
		host.type("activeproject", "羽毛球");
		host.click("btn_pub");
		assertEquals("活动时间不能为空", host.latestToast());
		host.click("layout_visitTime");
		host.click("button1");
		host.click("btn_pub");
		assertEquals("活动地点不能为空", host.latestToast());
		host.type("activepoint", "体育馆");
		host.click("btn_pub");
		assertEquals("请输入内容或添加图片", host.latestToast());
		host.back();

		// the trip form, from the tab's second page
		host.click("title_gossipy");
		host.click("layout_header_microtrip");
		// Opening the form from the second page makes it the trip form, and its title says so.
		assertEquals("异地发布", String.valueOf(((android.widget.TextView) host.view("publish_title")).getText()));
		host.click("btn_pub");
		assertEquals("出行时间不能为空", host.latestToast());
		// a photo added after a refused publish is kept and sent
		host.item("imageGridView", 0);
		host.click("dialog_custom_left");
		host.answerPhoto();
		host.click("layout_visitTime");
		host.click("button1");
		host.click("btn_pub");
		assertEquals("出发地不能为空", host.latestToast());
		host.type("departure", "北京");
		host.click("btn_pub");
		assertEquals("出行目的地不能为空", host.latestToast());
		host.type("destination", "青岛");
		host.click("btn_pub");
		// No traffic type was chosen, so the form keeps its default, which asks for a train number
		// and is sent as trafficType "3".
		assertEquals("火车车次不能为空", host.latestToast());
		host.type("et_trafficno", "G123");
		typeContent("去看海");
		host.click("btn_pub");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The trip list on the second page is the static microTipList, and the new trip
				// appears there once the publish has gone through.
				return MicroTripFragment.microTipList.size() == 1;
			}
		});
		JSONObject onServer = server.store.tripArticles().get(0);
		assertEquals("2", onServer.getString("articleType"));
		assertEquals("3", onServer.getString("trafficType"));
		assertEquals("G123", onServer.getString("trafficNo"));
		// Exactly one photo went up, namely the one added between refused publishes.
		assertEquals(1, JSONArray.parseArray(onServer.getString("thumbnailkey")).size());
		assertEquals("青岛", MicroTripFragment.microTipList.get(0).getDestination());
	}

	/** The app's "content" field (host.type would find the framework's android:id/content first). */
	private void typeContent(String text) {
		((android.widget.EditText) host.current().findViewById(com.peltara.wx.R.id.content)).setText(text);
		host.pump();
	}
}
