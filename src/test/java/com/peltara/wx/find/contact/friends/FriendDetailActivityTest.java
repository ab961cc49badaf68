/*
 * Drives FriendDetailActivity end to end: each test seeds relations, profiles or groups in the
 * shared test server, signs in, opens a profile through the contact tabs, the add center, the
 * blacklist or a group's member list, then taps the bottom bar and its confirm dialogs. Every
 * action is checked twice: first the local row and the visible buttons right after the tap, then
 * the server's relation on both sides and the notice queued for the other account, both polled
 * because the requests finish off the UI thread. The helpers share the signed-in account in a
 * field that each test sets before entering.
 */
package com.peltara.wx.find.contact.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.find.contact.ContactTestBase;
import com.peltara.wx.find.friendcircle.MyCircleHomeActivity;
import com.peltara.wx.me.mymicrogossipy.MymicrogossipyActivity;
import com.peltara.wx.me.mymicrotrip.MymicrotripActivity;
import com.peltara.wx.me.setting.BlackListActivity;
import com.peltara.wx.me.setting.ReportSubmitActivity;
import com.peltara.wx.messaging.entity.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Viewing a user's profile, following, unfollowing, blacklisting (and reporting), un-blacklisting and the
 * blacklist screen: FriendDetailActivity from the contact lists or the add center, the local row and the
 * relations on the server, the notices the other side gets.
 */
public class FriendDetailActivityTest extends ContactTestBase {

	/**
	 * The signed-in account; set by each test before enter, and read by the helpers and assertions
	 * that build relations from this side.
	 */
	private String me;

	/**
	 * Seeds only this side's relation; tests that need the reverse relation set it themselves
	 * before opening the profile.
	 */
	private void enterAsFriendOf(String nick, String friend, String friendType) {
		me = account(nick);
		server.store.setRelation(me, friend, friendType);
		enter(me);
	}

	/** the profile of an account the user already has: 发现 → 联系人, then its row on the tab */
	private void openFromContacts(int tab) {
		openContacts();
		// The friends tab is an expandable list: position 0 expands the first catalog, and
		// position 1 is then that catalog's first friend. The other tabs are flat lists whose
		// position 1 is the first account.
		if (tab == 0) {
			host.item("lv_friend_list", 0);
			host.item("lv_friend_list", 1);
		} else {
			host.item(tab(tab), 1);
		}
		assertTrue(host.current() instanceof FriendDetailActivity);
	}

	/** the profile of a stranger, found by account in the add center */
	private void openStranger(String account) {
		openContacts();
		host.click("TOP_RIGHT_BUTTON_ADD");
		host.menu("action_add_friend");
		host.type("account", account);
		host.click("queryUserButton");
		// The add-center query goes to the server, so the profile opens only after the response;
		// an immediate instanceof check would race it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof FriendDetailActivity;
			}
		});
	}

	private boolean shown(int id) {
		return host.current().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** the notices of a type queued for an account that is offline, once the server has queued one (5 s at most) */
	private static List<JSONObject> notices(String account, String type) throws InterruptedException {
		List<JSONObject> contents = new java.util.ArrayList<JSONObject>();
		// Polls up to 100 times with a 50 ms sleep after each pass, about 5 s in all, and stops
		// after the first pass that yields a matching notice. Messages of other types taken in
		// that pass are not returned.
		for (int i = 0; i < 100 && contents.isEmpty(); i++, Thread.sleep(50)) {
			for (Message m : server.store.takeOffline(account)) {
				if (type.equals(m.getType())) {
					contents.add(JSON.parseObject(m.getContent()));
				}
			}
		}
		return contents;
	}

	private void waitForRelation(final String account, final String friendAccount, final String friendType) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A null friendType waits for the relation to disappear rather than for a
				// particular value.
				return friendType == null ? relation(account, friendAccount) == null
						: friendType.equals(relation(account, friendAccount));
			}
		});
	}

	// ------------------------------------------------------------------ the profile

	@Test
	public void showsTheProfileRecordsTheVisitAndLeadsToTheirTripsCircleAndGossip() {
		final String friend = account("阿杰");
		avatar(friend);
		// The photo list below names the avatar and this second file, so both must exist on the
		// server for the photo wall to load them.
		server.files.put("/P_" + friend + "_2", new byte[] { 1 }, "image/jpeg");
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("motto", "在路上");
		profile.put("school", "北方大学");
		profile.put("icon", "UI_" + friend);
		profile.put("photos", "[\"UI_" + friend + "\",\"P_" + friend + "_2\"]");
		server.store.updateUser(friend, profile);
		enterAsFriendOf("小明", friend, CodeConstant.FriendType.TYPE_FRIEND);
		openFromContacts(0);

		assertEquals("阿杰", text("textview_userdetail_username"));
		assertEquals(friend, text("profile_tv_wxid"));
		assertEquals("在路上", text("otherprofile_info_htv_sign"));
		assertEquals("北方大学", text("profile_tv_school"));
		assertEquals("好友", text("profile_tv_relation"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.store.visits(friend).size() == 1;
			}
		});
		assertEquals(me, server.store.visits(friend).get(0).getString("visitorAccount"));

		// the photo wall: the icon, then the photos after the first; a tap opens the gallery
		ViewGroup photos = (ViewGroup) ((ViewPager) ((ViewGroup) host.view("userdtail_upv_photos")).getChildAt(0)).getChildAt(0);
		// Two children: the icon, plus the one photo after the first entry of the list. The first
		// entry already equals the icon.
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GalleryPhotoViewDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// Rows and screens are paired by index. Each screen is finished and the looper pumped, so
		// the next click lands on the profile again.
		String[] rows = { "微行动态", "朋友圈", "微八卦" };
		Class<?>[] screens = { MymicrotripActivity.class, MyCircleHomeActivity.class, MymicrogossipyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.click(rows[i]);
			Activity screen = host.current();
			assertTrue(screens[i].isInstance(screen));
			assertEquals(friend, ((Friends) screen.getIntent().getSerializableExtra("friend")).account);
			screen.finish();
			host.pump();
		}
		assertTrue(host.current() instanceof FriendDetailActivity);
	}

	// ------------------------------------------------------------------ following and unfollowing

	@Test
	public void followingAStrangerMakesThemAFanAndTellsThem() throws Exception {
		String star = account("大V");
		me = account("小粉");
		enter(me);
		openStranger(star);
		assertTrue(shown(R.id.otherprofile_bottom_layout_follow));

		host.click("otherprofile_bottom_layout_follow");
		host.click("dialog_base_button1");
		// The local row is updated before the server answers; the server side is checked only
		// after waitForRelation.
		assertEquals("2", local(star).friendType);
		assertTrue(shown(R.id.otherprofile_bottom_layout_unfollow));
		assertTrue(!shown(R.id.otherprofile_bottom_layout_follow));
		waitForRelation(me, star, CodeConstant.FriendType.TYPE_FOLLOW);
		// The followed account gets the mirror relation on the server, not just an unchanged row.
		assertEquals(CodeConstant.FriendType.TYPE_FANS, relation(star, me));
		// The followed account never enters, so its notice is read from the server's offline
		// queue.
		List<JSONObject> told = notices(star, CodeConstant.MessageType.TYPE_SYSTEM_ADD_FRIEND);
		assertEquals(1, told.size());
		assertEquals(me, told.get(0).getString("account"));
		assertEquals("小粉", told.get(0).getString("nick"));
	}

	@Test
	public void followingAFanBackMakesAFriendOnBothSides() {
		String fan = account("铁粉");
		me = account("博主");
		server.store.setRelation(fan, me, CodeConstant.FriendType.TYPE_FOLLOW);
		server.store.setRelation(me, fan, CodeConstant.FriendType.TYPE_FANS);
		enter(me);
		// Tab 2 lists the fans; the fan is the first row there.
		openFromContacts(2);

		host.click("otherprofile_bottom_layout_follow");
		host.click("dialog_base_button1");
		assertEquals("0", local(fan).friendType);
		// Becoming friends also files the fan under catalog "1", the catalog that
		// RemarksAndCatalogsTest's deleted catalogs fall back to.
		assertEquals("1", local(fan).catalogId);
		waitForRelation(me, fan, CodeConstant.FriendType.TYPE_FRIEND);
		assertEquals(CodeConstant.FriendType.TYPE_FRIEND, relation(fan, me));
	}

	@Test
	public void unfollowingAFriendKeepsThemAsAFanAndTellsThem() throws Exception {
		String friend = account("老友");
		enterAsFriendOf("小王", friend, CodeConstant.FriendType.TYPE_FRIEND);
		// Both sides start as friends. Unfollowing must then leave this side a fan and turn the
		// other into a follower, not remove the relation.
		server.store.setRelation(friend, me, CodeConstant.FriendType.TYPE_FRIEND);
		openFromContacts(0);

		host.click("otherprofile_bottom_layout_unfollow");
		host.click("dialog_base_button1");
		assertEquals("1", local(friend).friendType);
		assertTrue(shown(R.id.otherprofile_bottom_layout_follow));
		assertEquals("粉丝", text("profile_tv_relation"));
		waitForRelation(me, friend, CodeConstant.FriendType.TYPE_FANS);
		assertEquals(CodeConstant.FriendType.TYPE_FOLLOW, relation(friend, me));
		assertEquals(me, notices(friend, CodeConstant.MessageType.TYPE_SYSTEM_DELETE_FRIEND).get(0).getString("account"));
	}

	@Test
	public void unfollowingOneIFollowEndsTheRelationOnBothSides() {
		String star = account("歌手");
		enterAsFriendOf("听众", star, CodeConstant.FriendType.TYPE_FOLLOW);
		server.store.setRelation(star, me, CodeConstant.FriendType.TYPE_FANS);
		openFromContacts(1);

		host.click("otherprofile_bottom_layout_unfollow");
		host.click("dialog_base_button1");
		assertNull(local(star));
		assertTrue(shown(R.id.otherprofile_bottom_layout_follow));
		// Unfollowing someone who is not a fan removes the relation entirely, on this side and, by
		// the next assertion, the other.
		waitForRelation(me, star, null);
		assertNull(relation(star, me));
	}

	@Test
	public void aCancelledConfirmChangesNothing() {
		String friend = account("同桌");
		enterAsFriendOf("小丽", friend, CodeConstant.FriendType.TYPE_FRIEND);
		openFromContacts(0);

		host.click("otherprofile_bottom_layout_unfollow");
		host.click("dialog_base_button2");
		// Gives any request the dismissed dialog might still have sent time to run, so the
		// unchanged state below is meaningful.
		host.pass(0.5);
		assertEquals("0", local(friend).friendType);
		assertEquals(CodeConstant.FriendType.TYPE_FRIEND, relation(me, friend));
	}

	// ------------------------------------------------------------------ the blacklist

	@Test
	public void blacklistsThenListsAndUnblacklists() {
		String pest = account("骚扰者");
		enterAsFriendOf("小美", pest, CodeConstant.FriendType.TYPE_FOLLOW);
		openFromContacts(1);

		host.click("otherprofile_bottom_layout_report");
		host.item("dialog_noborderlist_list", 0); // 加入黑名单
		assertEquals("4", local(pest).friendType);
		assertEquals("黑名单", text("profile_tv_relation"));
		assertTrue(shown(R.id.otherprofile_bottom_layout_unreport));
		// A blacklisted profile hides the chat button; un-blacklisting later restores it.
		assertTrue(!shown(R.id.otherprofile_bottom_layout_chat));
		waitForRelation(me, pest, CodeConstant.FriendType.TYPE_BLACKLIST);

		// 我 → 设置 → 黑名单
		host.click("layout_userdetail_return");
		host.click("TOP_BACK_BUTTON");
		host.click("btn_me");
		host.click("layout_me_setting");
		host.click("layout_blacklist");
		assertTrue(host.current() instanceof BlackListActivity);
		// The blacklist loads from the server, so the row count is polled.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(((BlackListActivity) host.current()).blackListView) == 1;
			}
		});
		ListView list = ((BlackListActivity) host.current()).blackListView.getRefreshableView();
		// The single row sits at adapter position 1, the same position tapped next, so list
		// positions are offset by one here.
		assertEquals(pest, ((Friends) list.getAdapter().getItem(1)).account);
		host.item("black_list", 1);
		assertTrue(host.current() instanceof FriendDetailActivity);

		host.click("otherprofile_bottom_layout_unreport");
		host.click("dialog_base_button1");
		assertEquals("2", local(pest).friendType);
		assertTrue(shown(R.id.otherprofile_bottom_layout_unfollow));
		assertTrue(shown(R.id.otherprofile_bottom_layout_report));
		assertTrue(shown(R.id.otherprofile_bottom_layout_chat));
		waitForRelation(me, pest, CodeConstant.FriendType.TYPE_FOLLOW);
		// Returning to the blacklist reloads it, and the un-blacklisted account must drop out of
		// it.
		host.click("layout_userdetail_return");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(((BlackListActivity) host.current()).blackListView) == 0;
			}
		});
	}

	@Test
	public void reportAndBlacklistOpensTheUserReport() {
		String pest = account("广告号");
		enterAsFriendOf("小赵", pest, CodeConstant.FriendType.TYPE_FANS);
		openFromContacts(2);

		host.click("otherprofile_bottom_layout_report");
		host.item("dialog_noborderlist_list", 1); // 举报并拉黑
		assertEquals("4", local(pest).friendType);
		assertTrue(host.current() instanceof ReportSubmitActivity);
		// The report screen is told the object's type and id through intent extras; type "0" is
		// what a user report carries here.
		assertEquals("0", host.current().getIntent().getStringExtra("object_type"));
		assertEquals(pest, host.current().getIntent().getStringExtra("object_id"));
		waitForRelation(me, pest, CodeConstant.FriendType.TYPE_BLACKLIST);
	}

	@Test
	public void aProfileOpenedByAccountAloneComesFromTheServerAsAStranger() {
		String someone = account("群友");
		me = account("小周");
		// The other account is only a fellow group member, with no relation and no local row, so
		// its profile can come only from the server.
		server.store.createGroup(me, "球友群", Arrays.asList(someone));
		enter(me);
		openContacts();
		// Tab 3 lists the groups.
		host.item(tab(3), 1);
		host.click("layout_group_member");
		host.item("listview_group_member", 1);
		// The name appears only once the server's profile has arrived.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "群友".equals(text("textview_userdetail_username"));
			}
		});
		assertEquals("陌生人", text("profile_tv_relation"));
		assertNull(local(someone));
		assertTrue(shown(R.id.otherprofile_bottom_layout_follow));
	}
}
