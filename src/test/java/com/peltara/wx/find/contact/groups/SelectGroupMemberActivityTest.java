/*
 * Tests that a group is created from friends ticked on the selection screen, and that its creator
 * can change who is in it. Each test sets `me` first, then builds its friends with friends(), and
 * only then enters the app and drives it through `host`. The results are checked in four places:
 * the local group and member tables, the server's group records, the file store holding the group
 * icon, and the offline messages each member is left.
 */
package com.peltara.wx.find.contact.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Group;
import com.peltara.wx.find.contact.ContactTestBase;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.GroupMemberDBManager;
import com.peltara.wx.messaging.entity.Message;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Creating a group (the contacts menu → SelectGroupMemberActivity; the combined icon into the file store;
 * the group chat opens) and editing its members (GroupDetailActivity → GroupMemberListActivity →
 * SelectGroupMemberActivity); the members told through the socket.
 */
public class SelectGroupMemberActivityTest extends ContactTestBase {

	/**
	 * The account the current test acts as. friends() reads it, so each test must assign it before
	 * calling friends().
	 */
	private String me;

	/**
	 * Returns the new accounts in the order of the nicks given. Each one gets an avatar and a
	 * friend relation set from `me` to it, and nothing is set in the other direction.
	 */
	private List<String> friends(String... nicks) {
		List<String> accounts = new ArrayList<String>();
		for (String nick : nicks) {
			String account = account(nick);
			avatar(account);
			server.store.setRelation(me, account, CodeConstant.FriendType.TYPE_FRIEND);
			accounts.add(account);
		}
		return accounts;
	}

	/** the types of the notices waiting for an offline account */
	private static List<String> notices(String account) {
		List<String> types = new ArrayList<String>();
		// Keeps only the message types, in the order the store hands the messages back.
		for (Message m : server.store.takeOffline(account)) {
			types.add(m.getType());
		}
		return types;
	}

	private static List<String> serverMembers(String groupId) {
		List<String> accounts = new ArrayList<String>();
		// Lists the accounts in the order the server store keeps the members, which can differ
		// from the local table's order (see the member-editing test).
		for (JSONObject m : server.store.members(groupId)) {
			accounts.add(m.getString("account"));
		}
		return accounts;
	}

	@Test
	public void createsAGroupUploadsItsIconAndOpensItsChat() {
		me = account("小明");
		avatar(me);
		List<String> mates = friends("阿甲", "阿乙");
		enter(me);
		openContacts();
		host.click("TOP_RIGHT_BUTTON_ADD");
		host.menu("action_create_group");
		assertTrue(host.current() instanceof SelectGroupMemberActivity);

		// Ticks the first two rows of the friend list. Creation happens only on the top-right
		// button below.
		host.item("listview_friends", 0);
		host.item("listview_friends", 1);
		host.click("TOP_RIGHT_BUTTON");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof GroupChatActivity;
			}
		});
		String groupId = host.current().getIntent().getStringExtra("otherId");
		Group group = GroupDBManager.getManager().queryGroup(groupId);
		// a friend ticked joins the others before the last one ticked
		assertEquals("小明、阿乙、阿甲...群聊（3）", group.name);
		// The local member order matches the order of the nicks in the name: the creator, then the
		// second tick, then the first.
		assertEquals(Arrays.asList(me, mates.get(1), mates.get(0)),
				GroupMemberDBManager.getManager().queryMemberAccountList(groupId));
		assertEquals("0", AppConfig.getConfigValue(AppConfig.ignore_head + groupId));

		JSONObject onServer = server.store.group(groupId);
		assertEquals(group.name, onServer.getString("name"));
		assertEquals(me, onServer.getString("createAccount"));
		assertEquals(Arrays.asList(me, mates.get(1), mates.get(0)), serverMembers(groupId));
		assertEquals(group.icon, onServer.getString("icon"));
		// Keys in the file store are paths, so the icon's name gets a leading slash.
		final String iconPath = "/" + group.icon;
		// The icon upload finishes after the chat has opened, so the test polls for it instead of
		// asserting right away.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get(iconPath) != null;
			}
		});
		// Each ticked friend's first offline message must be a join-group notice whose JSON
		// content names this group.
		for (String mate : mates) {
			List<Message> told = server.store.takeOffline(mate);
			assertEquals(CodeConstant.MessageType.TYPE_SYSTEM_JOIN_GROUP, told.get(0).getType());
			assertEquals(groupId, JSON.parseObject(told.get(0).getContent()).getString("groupId"));
		}
	}

	@Test
	public void noFriendTickedSendsNothing() {
		me = account("小刘");
		friends("阿丁");
		enter(me);
		openContacts();
		host.click("TOP_RIGHT_BUTTON_ADD");
		host.menu("action_create_group");

		// Nothing is ticked here, so the button must only show a toast.
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("请至少选择一位好友", host.latestToast());
		// Half a second passes, so any request the click started would have had time to reach the
		// server before the checks below.
		host.pass(0.5);
		assertTrue(host.current() instanceof SelectGroupMemberActivity);
		assertEquals(0, server.store.groupsOf(me).size());
	}

	@Test
	public void theCreatorEditsTheMembersAndEachSideIsTold() {
		me = account("群主");
		avatar(me);
		List<String> mates = friends("甲", "乙", "丙");
		String stays = mates.get(0), leaves = mates.get(1), joins = mates.get(2);
		// The group is made directly in the server store, with the creator plus two members. The
		// app therefore sees it only through what it loads after entering.
		String groupId = server.store.createGroup(me, "老同学", Arrays.asList(stays, leaves)).getString("groupId");
		for (String mate : Arrays.asList(stays, leaves)) {
			server.store.updateMember(groupId, mate, Collections.singletonMap("remark", "同学" + mate));
		}
		enter(me);
		openContacts();
		host.item(tab(3), 1);
		host.click("layout_group_member");
		assertTrue(host.current() instanceof GroupMemberListActivity);
		// The title counts three: the creator and the two existing members.
		assertEquals("群聊成员(3)", ((android.widget.TextView) host.view("TITLE_TEXT")).getText().toString());

		host.click("TOP_RIGHT_BUTTON");
		assertTrue(host.current() instanceof SelectGroupMemberActivity);
		host.item("listview_friends", 1); // 乙 was ticked: out
		host.item("listview_friends", 2); // 丙: in
		host.click("TOP_RIGHT_BUTTON");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof GroupMemberListActivity;
			}
		});
		// Still three members, because one left and one joined.
		assertEquals("群聊成员(3)", ((android.widget.TextView) host.view("TITLE_TEXT")).getText().toString());
		// Locally the new member is listed before the remaining one, while the server keeps
		// joining order. The two stores are therefore checked with different orders.
		assertEquals(Arrays.asList(me, joins, stays), GroupMemberDBManager.getManager().queryMemberAccountList(groupId));
		assertEquals(Arrays.asList(me, stays, joins), serverMembers(groupId));
		// Each side gets its own notice type: a member-change notice for whoever stays, a kick-out
		// for whoever leaves, and a join for whoever joins.
		assertEquals(Arrays.asList(CodeConstant.MessageType.TYPE_SYSTEM_GROUP_MEMBER_CHANGE), notices(stays));
		assertEquals(Arrays.asList(CodeConstant.MessageType.TYPE_SYSTEM_KICKOUT_GROUP_MEMBER), notices(leaves));
		assertEquals(Arrays.asList(CodeConstant.MessageType.TYPE_SYSTEM_JOIN_GROUP), notices(joins));
		// the icon is made again from the new members
		final String icon = GroupDBManager.getManager().queryGroup(groupId).icon;
		assertEquals(icon, server.store.group(groupId).getString("icon"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get("/" + icon) != null;
			}
		});
	}
}
