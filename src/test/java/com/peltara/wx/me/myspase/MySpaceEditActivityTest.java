/*
 * Drives the profile editor end to end. The editor is reached through Me, the head view,
 * MeInfoActivity and then the myspace row. Fields are edited through dialogs and the industry,
 * city and label screens, then saved with save(). Results are checked in three places: the
 * server's user record, the local user database together with MobileApplication.self, and the
 * profile page views. The photo-wall tests cover two rules: the photo chosen as icon moves to the
 * front, and a save with an empty wall is refused. The industry tests cover the "industry|job"
 * form of the stored profession.
 */
package com.peltara.wx.me.myspase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.User;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.manager.UserDBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Viewing and editing my profile: MeInfoActivity, then MySpaceEditActivity with its photo wall and the
 * industry, city and label screens.
 */
public class MySpaceEditActivityTest extends AppTestBase {

	@Test
	public void editingTheProfileSavesItOnTheServerLocallyAndUploadsThePhoto() {
		final String account = newAccount("小编", "secret1");
		// Every test gives the account the icon "UI_" + account, so the wall starts with that one
		// photo, which the assertions expect as photos[0].
		server.store.updateUser(account, Collections.singletonMap("icon", "UI_" + account));
		openEditor(account);

		// a new photo from the camera joins the wall after the icon
		host.item("avatar_container", 1);
		// Tapping position 1, just after the icon, opens the photo dialog. Its left button is
		// taken, and answerPhoto supplies the picture.
		host.click("dialog_custom_left");
		host.answerPhoto();
		// nickname, birthday, height and weight through their dialogs
		host.click("layout_user_nick");
		host.type("username_edit", "小编辑");
		host.click("button1");
		host.click("layout_user_birthday");
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1992, 2, 8);
		// DatePickerDialog months are 0-based, so updateDate(1992, 2, 8) is saved as "1992-03-08".
		host.click("button1");
		host.click("layout_user_height");
		host.type("username_edit", "172");
		host.click("button1");
		host.click("layout_user_weight");
		host.type("username_edit", "60");
		host.click("button1");
		// the industry screen: 金融保险 and a job
		host.click("layout_profession");
		ListView industries = (ListView) host.view("listview_industry");
		// Visible child 1 of the industry list is 金融保险. It is stored as "金" and shown again as
		// "金融保险" on the profile page.
		industries.getChildAt(1).findViewById(R.id.setting_layout_online).performClick();
		host.type("edittext_job", "柜员");
		host.click("btn_submit");
		// the city screen: 北京市, then 东城区
		host.click("layout_city");
		host.click("北京市");
		host.click("东城区");
		// the label screen
		host.click("htv_personlabel");
		host.click("驴友");
		host.click("摄影控");
		// The chosen labels are saved as a JSON array in the order tapped: ["驴友","摄影控"].
		host.click("layout_personlabel_save");
		host.type("user_signature", "在路上");
		host.type("user_hobby", "爬山");
		host.type("user_company", "某银行");

		save();

		JSONObject saved = server.store.user(account);
		assertEquals("小编辑", saved.getString("nick"));
		assertEquals("1992-03-08", saved.getString("birthday"));
		assertEquals("172", saved.getString("height"));
		assertEquals("60", saved.getString("weight"));
		// Profession is stored as industry code, a bar, and the job, as in "金|柜员".
		assertEquals("金|柜员", saved.getString("profession"));
		assertEquals("北京市 东城区", saved.getString("city"));
		assertEquals("[\"驴友\",\"摄影控\"]", saved.getString("personlabel"));
		assertEquals("在路上", saved.getString("motto"));
		// The icon stays as it was because the new photo was only added, not chosen as icon.
		assertEquals("UI_" + account, saved.getString("icon"));
		final List<String> photos = JSON.parseArray(saved.getString("photos"), String.class);
		assertEquals(2, photos.size());
		assertEquals("UI_" + account, photos.get(0));
		// The photo upload can finish after the profile page is back. The test polls the server
		// files at "/" + the stored name until the file arrives.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get("/" + photos.get(1)) != null;
			}
		});

		// The save also updates the local user row and MobileApplication.self, and the profile
		// page shows the new values.
		User local = UserDBManager.getManager().getCurrentUser();
		assertEquals("小编辑", local.nick);
		assertEquals("金|柜员", local.profession);
		assertEquals("小编辑", MobileApplication.self.nick);
		assertEquals("小编辑", text("textview_userdetail_username"));
		assertEquals("北京市 东城区", text("profile_tv_city"));
		assertEquals("柜员", text("tv_industry_job"));
		assertEquals("金融保险", text("tv_industry"));
		// Height and weight share one view in the form "172(cm) / 60(kg)".
		assertEquals("172(cm) / 60(kg)", text("profile_tv_heightandweight"));
		// The photo wall view wraps its ViewPager as child 0. Two photos still fit on one page.
		ViewPager wall = (ViewPager) ((ViewGroup) host.view("userdtail_upv_photos")).getChildAt(0);
		assertEquals(1, wall.getAdapter().getCount()); // one page of the photo wall: the icon and the new photo
	}

	@Test
	public void thePhotoChosenAsIconGoesFirstAndAnEmptyWallIsRefused() {
		final String account = newAccount("换头像", "secret1");
		server.store.updateUser(account, Collections.singletonMap("icon", "UI_" + account));
		openEditor(account);
		host.item("avatar_container", 1);
		host.click("dialog_custom_left");
		host.answerPhoto();
		// A long press on the new photo and menu entry 0 make it the icon. After saving it becomes
		// photos[0] and the icon, and the old icon moves to index 1.
		host.longItem("avatar_container", 1);
		host.item("dialog_simplelist_list", 0);
		save();
		List<String> photos = JSON.parseArray(server.store.user(account).getString("photos"), String.class);
		assertEquals(photos.get(0), server.store.user(account).getString("icon"));
		assertEquals("UI_" + account, photos.get(1));
		assertEquals(photos.get(0), MobileApplication.self.icon);

		// both photos deleted: nothing is sent
		host.click("layout_myspace");
		// Menu entry 1 deletes the photo at index 0. The second photo then moves to index 0, so
		// the same pair of steps clears the wall.
		host.longItem("avatar_container", 0);
		host.item("dialog_simplelist_list", 1);
		host.longItem("avatar_container", 0);
		host.item("dialog_simplelist_list", 1);
		host.click("layout_myspaceedit_save");
		// The refused save shows a toast and leaves the editor open, and the server still holds
		// the 2 earlier photos.
		assertEquals("图片墙不能为空！", host.latestToast());
		assertTrue(host.current() instanceof MySpaceEditActivity);
		assertEquals(2, JSON.parseArray(server.store.user(account).getString("photos")).size());
	}

	@Test
	public void withoutAnIndustryOnlyTheJobIsKept() {
		String account = newAccount("无行业", "secret1");
		server.store.updateUser(account, Collections.singletonMap("icon", "UI_" + account));
		openEditor(account);
		host.click("layout_profession");
		host.type("edittext_job", "自由职业");
		host.click("btn_submit");
		save();
		// With no industry chosen, the profession is stored with nothing before the bar ("|自由职业"),
		// and the industry view is hidden.
		assertEquals("|自由职业", server.store.user(account).getString("profession"));
		assertEquals("自由职业", text("tv_industry_job"));
		assertEquals(android.view.View.GONE, host.current().findViewById(R.id.tv_industry).getVisibility());
	}

	@Test
	public void savingAgainKeepsTheStoredIndustry() {
		String account = newAccount("再保存", "secret1");
		server.store.updateUser(account, Collections.singletonMap("icon", "UI_" + account));
		// A stored profession is preset, so saving after changing only the signature must send it
		// back unchanged.
		server.store.updateUser(account, Collections.singletonMap("profession", "金|柜员"));
		openEditor(account);
		host.type("user_signature", "只改签名");
		save();
		assertEquals("金|柜员", server.store.user(account).getString("profession"));
		assertEquals("金融保险", text("tv_industry"));
	}

	/** taps 保存 and waits for the profile page the saved editor goes back to */
	private void save() {
		// Waits up to 10 seconds for the saved editor to return to MeInfoActivity.
		host.click("layout_myspaceedit_save");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof MeInfoActivity;
			}
		});
	}

	private void openEditor(String account) {
		login(account, "secret1");
		host.click("btn_me");
		host.click("head");
		assertTrue(host.current() instanceof MeInfoActivity);
		host.click("layout_myspace");
		assertTrue(host.current() instanceof MySpaceEditActivity);
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
