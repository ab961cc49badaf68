/*
 * Looks up users and groups from the add-center screen. Helpers open that screen from the contacts
 * menu, wait for an expected activity and read a TextView's text. The tests cover a stranger found
 * by account and by mobile number, and a group found by id along with its member list. They also
 * cover the local path: an empty field does nothing, an unknown account raises the not-found
 * toast, and a local friend or group opens at once with local data such as a remark.
 */
package com.peltara.wx.find.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;
import com.peltara.wx.find.contact.groups.GroupMemberListActivity;
import com.peltara.wx.find.contact.groups.SelectGroupMemberActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Finding a user by account or mobile, or a group by id (AddCenterActivity, from the contacts menu): the
 * local database first, then the server.
 */
public class AddCenterActivityTest extends ContactTestBase {

	/**
	 * Goes through contacts, the top-right add button and its add-friend menu item, and fails at
	 * once if another screen comes up.
	 */
	private void openAddCenter() {
		openContacts();
		host.click("TOP_RIGHT_BUTTON_ADD");
		host.menu("action_add_friend");
		assertTrue(host.current() instanceof AddCenterActivity);
	}

	/**
	 * Server lookups finish off the main thread, so the current activity is polled until it is of
	 * the given class.
	 */
	private void waitForScreen(final Class<?> type) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(host.current());
			}
		});
	}

	/**
	 * Casts the view, so an id that is not a TextView fails with ClassCastException.
	 */
	private String shown(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void findsAStrangerByAccountOrMobileAndAGroupById() {
		String me = account("小明");
		JSONObject user = new JSONObject();
		user.put("nick", "路人丙");
		user.put("password", PW);
		user.put("mobile", "13912345678");
		// The stranger gets a mobile number so the same account field can also find it that way.
		String stranger = server.store.addUser(user).getString("account");
		String owner = account("群主");
		// The group holds the owner and the stranger, which is why its member count reads "2". Me
		// is not in it, so it can only be found on the server.
		String groupId = server.store.createGroup(owner, "读书会", Arrays.asList(stranger)).getString("groupId");
		enter(me);
		openAddCenter();

		host.type("account", stranger);
		host.click("queryUserButton");
		waitForScreen(FriendDetailActivity.class);
		assertEquals("路人丙", shown("textview_userdetail_username"));
		// 陌生人 shows that the found user has no relation to me.
		assertEquals("陌生人", shown("profile_tv_relation"));
		host.click("layout_userdetail_return");

		host.type("account", "13912345678");
		host.click("queryUserButton");
		waitForScreen(FriendDetailActivity.class);
		// Searching by mobile leads to the same account.
		assertEquals(stranger, shown("profile_tv_wxid"));
		host.click("layout_userdetail_return");

		host.type("groupId", groupId);
		host.click("queryGroupButton");
		waitForScreen(GroupDetailActivity.class);
		assertEquals("读书会", shown("group_name"));
		assertEquals("2", shown("group_memberCount"));
	}

	@Test
	public void theMembersOfAGroupFoundOnTheServerThatIAmNotInOpen() {
		String owner = account("馆长");
		// The owner and 书虫 make two members, which matches the title 群聊成员(2) and the list's two
		// rows.
		String groupId = server.store.createGroup(owner, "书友会", Arrays.asList(account("书虫"))).getString("groupId");
		enter(account("路人"));
		openAddCenter();
		host.type("groupId", groupId);
		host.click("queryGroupButton");
		waitForScreen(GroupDetailActivity.class);
		host.click("layout_group_member");
		assertTrue(host.current() instanceof GroupMemberListActivity);
		assertEquals("群聊成员(2)", shown("TITLE_TEXT"));
		assertEquals(2, ((ListView) host.view("listview_group_member")).getAdapter().getCount());
	}

	@Test
	public void aLocalFriendOrGroupOpensAtOnceAndNothingFoundIsSaid() {
		String me = account("小刚");
		String friend = account("老李");
		server.store.setRelation(me, friend, CodeConstant.FriendType.TYPE_FRIEND);
		// The remark is set on me's side of the relation, so the local friend row shows 李哥 instead
		// of the nick.
		server.store.updateRelation(me, friend, Collections.singletonMap("remark", "李哥"));
		String groupId = server.store.createGroup(me, "同乡会", Arrays.asList(friend)).getString("groupId");
		enter(me);
		openAddCenter();

		// an empty field asks nothing
		ShadowToast.reset();
		host.click("queryUserButton");
		// After half a second nothing may have opened or been toasted.
		host.pass(0.5);
		assertTrue(host.current() instanceof AddCenterActivity);
		assertNull(host.latestToast());

		// An account that no one holds goes to the server and comes back empty.
		host.type("account", "99999999");
		host.click("queryUserButton");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "没有找到相关内容".equals(host.latestToast());
			}
		});
		assertTrue(host.current() instanceof AddCenterActivity);

		// the local row, with the remark only this account gave
		host.type("account", friend);
		host.click("queryUserButton");
		// No wait is needed here, because a local friend opens its detail screen right on the
		// click.
		assertTrue(host.current() instanceof FriendDetailActivity);
		assertEquals("李哥", shown("textview_userdetail_username"));
		assertEquals("好友", shown("profile_tv_relation"));
		host.click("layout_userdetail_return");

		host.type("groupId", groupId);
		host.click("queryGroupButton");
		// A group in the local database likewise opens without a wait.
		assertTrue(host.current() instanceof GroupDetailActivity);
		assertEquals("同乡会", shown("group_name"));
		host.click("TOP_BACK_BUTTON");

		// createGroupBar opens member selection, and backing out of it lands on the contacts tabs,
		// not on the add center.
		host.click("createGroupBar");
		assertTrue(host.current() instanceof SelectGroupMemberActivity);
		host.click("TOP_BACK_BUTTON");
		assertTrue(host.current() instanceof ContactTabsActivity);
	}
}
