/*
 * Checks the Me tab after a real login against the stub server. First, a fresh account's nick and
 * number fill the summary, the incomplete-profile warning shows, and each of eight rows opens its
 * screen. Then profile fields filled on the server hide the warning, and blanking label in the
 * local record brings it back.
 */
package com.peltara.wx.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.peltara.wx.find.friendcircle.MyCircleHomeActivity;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.me.mycollection.MycollectoinActivity;
import com.peltara.wx.me.mycomment.MycommentActivity;
import com.peltara.wx.me.mymicrogossipy.MymicrogossipyActivity;
import com.peltara.wx.me.mymicrotrip.MymicrotripActivity;
import com.peltara.wx.me.myspase.MeInfoActivity;
import com.peltara.wx.me.setting.SettingActivity;
import com.peltara.wx.me.visitor.VisitorHistoryListActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The Me tab: the profile summary, the warning about an incomplete profile, and its rows.
 */
public class MeFragmentTest extends AppTestBase {

	@Test
	public void theMeTabShowsTheProfileAndItsRowsOpenTheirScreens() {
		String account = newAccount("阿美", "secret1");
		login(account, "secret1");
		host.click("btn_me");

		assertEquals("阿美", text("nickname"));
		assertEquals(account, text("me_userId"));
		// newAccount sets only nick, password, sex and birthday, so profession, personlabel and
		// label start empty.
		assertEquals(View.VISIBLE, host.view("infoWarnPanel").getVisibility());

		// The rows and screens arrays are paired by index: rows[i] must open screens[i].
		String[] rows = { "layout_me_collection", "layout_me_userspace", "layout_me_microgossip",
				"layout_me_microlog", "layout_me_mycomment", "layout_me_lookvisitor", "layout_me_setting",
				"layout_me_profile" };
		Class<?>[] screens = { MycollectoinActivity.class, MyCircleHomeActivity.class, MymicrogossipyActivity.class,
				MymicrotripActivity.class, MycommentActivity.class, VisitorHistoryListActivity.class,
				SettingActivity.class, MeInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.click(rows[i]);
			host.pass(0.5);
			assertEquals(screens[i], host.current().getClass());
			// Finishing the opened screen and pumping brings the main screen back, so the next
			// row's click finds the Me tab again.
			host.current().finish();
			host.pump();
		}
	}

	@Test
	public void theWarningShowsWhileProfessionPersonLabelOrInterestsIsEmpty() {
		String account = newAccount("阿全", "secret1");
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("profession", "IT|程序员");
		profile.put("personlabel", "[\"吃货\"]");
		profile.put("label", "爬山");
		// These are set before login, so the tab is expected to show with the warning already
		// GONE.
		server.store.updateUser(account, profile);
		login(account, "secret1");
		host.click("btn_me");
		assertEquals(View.GONE, host.current().findViewById(com.peltara.wx.R.id.infoWarnPanel).getVisibility());

		// the profile loses its interests elsewhere (the local record): the tab shows the warning again on return
		com.peltara.wx.entity.User self = UserDBManager.getManager().getCurrentUser();
		// Only label is blanked, and only locally; the warning is expected to reappear when the
		// tab shows again after the Settings round trip.
		self.label = "";
		UserDBManager.getManager().update(self);
		host.click("layout_me_setting");
		host.back();
		assertEquals(View.VISIBLE, host.view("infoWarnPanel").getVisibility());
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
