/*
 * Checks the About screen and the feedback screen reached from it. The version check is run twice:
 * against a server with no new version, then after setNewAppVersion announces one, which must
 * bring up the update dialog. The feedback test submits empty content first, then a typed entry
 * with one photo. It checks the stored suggestion's fields and waits for the photo file to reach
 * the server. An @After method resets the announced version.
 */
package com.peltara.wx.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.component.dialog.CustomDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * About (the version, the update check by hand) and the feedback with photos.
 */
public class AboutActivityTest extends SettingTestBase {

	@After
	public void noNewVersionForTheNextTests() {
		// Version 0 with null name, notes and link means no update is offered, so a later test
		// does not meet the update dialog.
		server.setNewAppVersion(0, null, null, null);
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdatesByHand() {
		String me = newAccount("关于我", "secret1");
		openSettings(me);
		host.click("layout_about");
		assertTrue(host.current() instanceof AboutActivity);
		assertEquals("微行1.0.0", ((TextView) host.view("version")).getText().toString());

		host.click("layout_setting_update");
		// With no newer version on the server, the check ends in the "当前已是最新版本" toast.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return "当前已是最新版本".equals(host.latestToast());
			}
		});

		// Announcing version 3 makes the next check show a CustomDialog. Pressing its left button
		// leaves the About screen in place.
		server.setNewAppVersion(3, "3.0.0", "修复问题", "http://oss.server.example/apk/wx-3.0.0.apk");
		host.click("layout_setting_update");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof CustomDialog && d.isShowing();
			}
		});
		host.click("dialog_custom_left");
		assertTrue(host.current() instanceof AboutActivity);

		// The help row leads to SettingActivity.
		host.click("layout_setting_help");
		assertTrue(host.current() instanceof SettingActivity);
	}

	@Test
	public void feedbackWithAPhotoIsUploadedAndSaved() {
		final String me = newAccount("提意见", "secret1");
		openSettings(me);
		host.click("layout_about");
		host.click("layout_setting_suggestion");
		assertTrue(host.current() instanceof SuggestionSubmitActivity);

		// An empty submission is stopped with a toast before anything is sent.
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("请填写反馈内容", host.latestToast());

		// The type picked at position 2 is stored as "2".
		host.item("suggestion_type", 2);
		host.type("suggestion_content", "希望能发语音动态");
		host.item("suggestion_photo", 0);
		host.click("dialog_custom_left");
		host.answerPhoto();
		host.click("TOP_RIGHT_BUTTON");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof AboutActivity;
			}
		});
		assertEquals("提交成功，感谢您的反馈", host.latestToast());

		List<JSONObject> saved = server.store.suggestions();
		JSONObject suggestion = saved.get(saved.size() - 1);
		assertEquals(me, suggestion.getString("account"));
		assertEquals("2", suggestion.getString("type"));
		assertEquals("希望能发语音动态", suggestion.getString("content"));
		final String photo = suggestion.getString("photo");
		// The stored photo field is a comma followed by one file name, such as ",abc.jpg".
		// substring(1) drops the comma to form the file path.
		assertTrue(photo, photo.matches(",[^,]+"));
		// The upload can land after the success toast, so the test polls for the file.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get("/" + photo.substring(1)) != null;
			}
		});
		assertNotNull(server.files.get("/" + photo.substring(1)));
	}
}
