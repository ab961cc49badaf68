/*
 * Exercises GroupDetailActivity and the contacts' group list against the shared test server:
 * groups are created there, the user signs in and opens the first group on tab 3, and each test
 * checks the screen, the local group, member and message tables, and the server. Changes made by
 * this client are verified on the server by polling and in the other members' offline queues.
 * Changes made by others are posted straight to the server's HTTP API, and the test waits for the
 * socket to carry them to the local tables.
 */
package com.peltara.wx.find.contact.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.find.contact.ContactTabsActivity;
import com.peltara.wx.find.contact.ContactTestBase;
import com.peltara.wx.message.SearchFragmentActivity;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.GroupMemberDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.messaging.entity.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Group details and members, entering the chat; renaming a group or editing its description; my
 * remark in a group; muting it; clearing or searching its history; dissolving or quitting it, the other
 * members told through the socket. GroupDetailActivity from the contacts' group tab.
 */
public class GroupDetailActivityTest extends ContactTestBase {

	private String me;

	/** a group on the server whose members' remarks are their nicks, as the creating client sends them */
	private static String group(String creator, String name, String... members) {
		// Sets every member's remark, creator included, to that member's nick, which is why a
		// member's remark shows the nick unless the test edits it.
		String groupId = server.store.createGroup(creator, name, Arrays.asList(members)).getString("groupId");
		for (JSONObject member : server.store.members(groupId)) {
			String account = member.getString("account");
			server.store.updateMember(groupId, account,
					Collections.singletonMap("remark", server.store.profile(account).getString("nick")));
		}
		return groupId;
	}

	/**
	 * The first row of the group tab opens the only group these tests create for the user.
	 */
	private void openGroup() {
		openContacts();
		host.item(tab(3), 1);
		assertTrue(host.current() instanceof GroupDetailActivity);
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private boolean shown(int id) {
		return host.current().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** the notices of a type queued for an account that is offline, once the server has queued one (5 s at most) */
	private static List<Message> notices(String account, String type) throws InterruptedException {
		List<Message> list = new ArrayList<Message>();
		// Same bounded 5 s poll as in the friend tests, but it keeps the whole Message so callers
		// can read its content or count notices.
		for (int i = 0; i < 100 && list.isEmpty(); i++, Thread.sleep(50)) {
			for (Message m : server.store.takeOffline(account)) {
				if (type.equals(m.getType())) {
					list.add(m);
				}
			}
		}
		return list;
	}

	private void waitForServer(Callable<Boolean> condition) {
		waitUntil(condition);
	}

	/** another member says something in the group, through the server */
	private static void groupMessage(String sender, String groupId, String text) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("sender", sender);
		p.put("receiver", groupId);
		p.put("type", CodeConstant.MessageType.TYPE_TO_GROUP);
		p.put("fileType", CodeConstant.MessageFileType.TYPE_TEXT);
		p.put("content", text);
		p.put("mid", String.valueOf(System.currentTimeMillis()));
		assertEquals("200", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MESSAGE_SEND_URL, p)).getString("ret"));
	}

	// ------------------------------------------------------------------ details and members

	@Test
	public void showsTheGroupAndItsMembersAndEntersTheChat() {
		me = account("小明");
		String friend = account("阿甲");
		String other = account("阿乙");
		server.store.setRelation(me, friend, CodeConstant.FriendType.TYPE_FRIEND);
		String groupId = group(me, "周末徒步", friend, other);
		enter(me);
		openGroup();

		assertEquals("周末徒步", text("group_name"));
		assertEquals(groupId, text("group_groupId"));
		// Three members: the creator plus the two accounts passed in.
		assertEquals("3", text("group_memberCount"));
		assertEquals(me, text("group_createAccount"));
		assertEquals("小明", text("label_my_remark"));
		assertTrue(shown(R.id.layout_group_bottom_delete));
		assertFalse(shown(R.id.layout_group_bottom_quit));

		host.click("layout_group_member");
		assertTrue(host.current() instanceof GroupMemberListActivity);
		assertEquals("群聊成员(3)", text("TITLE_TEXT"));
		// Only the creator's member list offers the top-right button; a plain member's does not.
		assertTrue(shown(R.id.TOP_RIGHT_BUTTON));
		host.click("TOP_BACK_BUTTON");

		host.click("layout_group_bottom_chat");
		assertTrue(host.current() instanceof GroupChatActivity);
		assertEquals(groupId, host.current().getIntent().getStringExtra("otherId"));
		// Back from the chat lands on the contact tabs, not the detail page, so the detail page
		// has already closed when the chat opens.
		host.back();
		assertTrue(host.current() instanceof ContactTabsActivity);
	}

	@Test
	public void aMemberWhoIsNotTheCreatorMayOnlyQuit() {
		String owner = account("群主");
		me = account("成员");
		group(owner, "球友群", me);
		enter(me);
		openGroup();

		assertTrue(shown(R.id.layout_group_bottom_quit));
		assertFalse(shown(R.id.layout_group_bottom_delete));
		// the name row takes no clicks: no rename dialog
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		host.click("layout_group_editable_name");
		assertTrue(ShadowDialog.getLatestDialog() == before);
		host.click("layout_group_member");
		assertFalse(shown(R.id.TOP_RIGHT_BUTTON));
	}

	// ------------------------------------------------------------------ name, description and my remark

	@Test
	public void theCreatorRenamesTheGroupAndEditsItsDescription() throws Exception {
		me = account("发起人");
		String mate = account("组员");
		final String groupId = group(me, "旧名字", mate);
		enter(me);
		openGroup();

		host.click("layout_group_editable_name");
		host.type("textInput", "新名字");
		host.click("button1");
		assertEquals("新名字", text("text_group_editable_name"));
		assertEquals("新名字", GroupDBManager.getManager().queryGroup(groupId).name);

		host.click("group_description");
		host.type("textInput", "每周六爬山");
		host.click("button1");
		assertEquals("每周六爬山", text("group_description"));
		assertEquals("每周六爬山", GroupDBManager.getManager().queryGroup(groupId).description);
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "每周六爬山".equals(server.store.group(groupId).getString("description"));
			}
		});
		assertEquals("新名字", server.store.group(groupId).getString("name"));
		// Two info-update notices, one for the rename and one for the description, in that order,
		// so the second carries the description.
		List<Message> told = notices(mate, CodeConstant.MessageType.TYPE_SYSTEM_GROUP_INFO_UPDATE);
		assertEquals(2, told.size());
		assertEquals("每周六爬山", JSON.parseObject(told.get(1).getContent()).getString("description"));
	}

	@Test
	public void theGroupListRenamesOnceTheServerAgrees() {
		me = account("老板");
		final String groupId = group(me, "公司群", account("员工"));
		enter(me);
		openContacts();

		host.longItem(tab(3), 1);
		host.item("dialog_noborderlist_list", 0);
		host.type("textInput", "部门群");
		host.click("button1");
		// The list's rename waits for the server's answer before touching the local row, so the
		// local name is polled.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "部门群".equals(GroupDBManager.getManager().queryGroup(groupId).name);
			}
		});
		assertEquals("部门群", GroupDBManager.getManager().queryGroup(groupId).remark);
		assertEquals("部门群", server.store.group(groupId).getString("name"));
	}

	@Test
	public void setsMyRemarkInTheGroupAndTheOthersAreTold() throws Exception {
		String owner = account("班长");
		me = account("学委");
		final String groupId = group(owner, "三班", me);
		enter(me);
		openGroup();

		host.click("layout_edit_my_remark");
		host.type("textInput", "学习委员");
		host.click("button1");
		assertEquals("学习委员", GroupMemberDBManager.getManager().queryMember(groupId, me).remark);
		waitForServer(new Callable<Boolean>() {
			public Boolean call() {
				return "学习委员".equals(memberRemark(groupId, me));
			}
		});
		// The notice lists the changed members under groupMember; here only this account is
		// listed.
		Message told = notices(owner, CodeConstant.MessageType.TYPE_SYSTEM_GROUP_MEMBER_INFO_UPDATE).get(0);
		assertEquals(me, JSON.parseObject(told.getContent()).getJSONArray("groupMember").getJSONObject(0).getString("account"));
		// Gives the remark's asynchronous handling time to run before checking that the page is
		// still open.
		host.pass(0.5);
		assertTrue("a remark closes neither the page nor the group's conversation", host.current() instanceof GroupDetailActivity);
	}

	@Test
	public void anEmptyRemarkBecomesMyName() {
		String owner = account("队长");
		me = account("队员甲");
		final String groupId = group(owner, "篮球队", me);
		enter(me);
		openGroup();

		host.click("layout_edit_my_remark");
		host.type("textInput", "");
		host.click("button1");
		// Confirming an empty remark stores this account's nick instead.
		assertEquals("队员甲", GroupMemberDBManager.getManager().queryMember(groupId, me).remark);
	}

	/**
	 * Scans the server's member list; returns null if the account is not a member.
	 */
	private static String memberRemark(String groupId, String account) {
		for (JSONObject m : server.store.members(groupId)) {
			if (m.getString("account").equals(account)) {
				return m.getString("remark");
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ muting and the history

	@Test
	public void mutesTheGroupsMessages() {
		me = account("小静");
		String groupId = group(me, "闲聊", account("话痨"));
		enter(me);
		openGroup();
		// Notices are on by default; the switch flips the config value below.
		assertTrue(AppConfig.isNoticeWhenGroupMessage(groupId));

		host.click("group_shield_message");
		assertEquals("1", AppConfig.getConfigValue("ignore_" + groupId));
		assertFalse(AppConfig.isNoticeWhenGroupMessage(groupId));
		host.click("TOP_BACK_BUTTON");
		// Reopens the group from tab 3's list, whose view id is fans_list, to check that the
		// switch shows the saved state.
		host.item(page(3).findViewById(R.id.fans_list), 1);
		assertTrue(((android.widget.CompoundButton) host.view("group_shield_message")).isChecked());
		host.click("group_shield_message");
		assertTrue(AppConfig.isNoticeWhenGroupMessage(groupId));
	}

	@Test
	public void clearsOrSearchesTheGroupsHistory() {
		me = account("小雨");
		final String talker = account("话多");
		final String groupId = group(me, "聊天群", talker);
		enter(me);
		groupMessage(talker, groupId, "大家好");
		groupMessage(talker, groupId, "在吗");
		// The messages reach the local table through the socket, so the test waits for both before
		// opening the group.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MessageDBManager.getManager().queryMessage(groupId, 1).size() == 2;
			}
		});
		openGroup();

		host.click("layout_chat_search_message");
		assertTrue(host.current() instanceof SearchFragmentActivity);
		assertEquals("group_chat_message", host.current().getIntent().getStringExtra("searchMode"));
		assertEquals(groupId, host.current().getIntent().getStringExtra("search_target_id"));
		host.back();

		host.click("layout_group_clear_message");
		host.click("dialog_base_button1");
		assertEquals("操作成功", host.latestToast());
		// Clearing empties the local table that the two messages were waited for in.
		assertEquals(0, MessageDBManager.getManager().queryMessage(groupId, 1).size());
	}

	// ------------------------------------------------------------------ dissolving and quitting

	@Test
	public void theCreatorDissolvesTheGroupAndTheMembersAreTold() throws Exception {
		me = account("老大");
		String mate = account("老二");
		final String groupId = group(me, "兄弟群", mate);
		enter(me);
		openGroup();

		host.click("layout_group_bottom_delete");
		host.click("dialog_base_button1");
		// Dissolving waits on the server, and only then does the page close.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof ContactTabsActivity;
			}
		});
		assertNull(server.store.group(groupId));
		assertNull(GroupDBManager.getManager().queryGroup(groupId));
		assertEquals(0, GroupMemberDBManager.getManager().queryMemberList(groupId).size());
		assertEquals(groupId, JSON.parseObject(notices(mate, CodeConstant.MessageType.TYPE_SYSTEM_DELETE_GROUP)
				.get(0).getContent()).getString("groupId"));
		// The group tab's list empties after the page closes, so its rows are polled.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(page(3).findViewById(R.id.fans_list)) == 0;
			}
		});
	}

	@Test
	public void aMemberQuitsAndTheOthersAreTold() throws Exception {
		String owner = account("组长");
		String other = account("组员乙");
		me = account("组员甲");
		final String groupId = group(owner, "项目组", other, me);
		enter(me);
		openGroup();

		host.click("layout_group_bottom_quit");
		host.click("dialog_base_button1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof ContactTabsActivity;
			}
		});
		assertNull(GroupDBManager.getManager().queryGroup(groupId));
		// The server keeps the two remaining members.
		assertEquals(2, server.store.members(groupId).size());
		for (String told : Arrays.asList(owner, other)) {
			Message notice = notices(told, CodeConstant.MessageType.TYPE_SYSTEM_QUIT_GROUP).get(0);
			assertEquals(me, JSON.parseObject(notice.getContent()).getString("memberAccount"));
		}
	}

	@Test
	public void whatOthersDoReachesMeThroughTheSocket() {
		final String owner = account("群主A");
		final String leaver = account("路过");
		me = account("围观");
		final String groupId = group(owner, "临时群", leaver, me);
		enter(me);
		// The socket must be connected first, or the server's pushes would go to this account's
		// offline queue instead.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(me);
			}
		});

		Map<String, Object> p = new HashMap<String, Object>();
		p.put("account", leaver);
		p.put("groupId", groupId);
		// The quit endpoint reports success as "0", unlike the send endpoint's "200".
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.CONTACT_QUIT_GROUP_URL, p)).getString("ret"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GroupMemberDBManager.getManager().queryMember(groupId, leaver) == null;
			}
		});

		// Reuses the map: groupId stays set and only the account changes to the creator, who may
		// dissolve the group.
		p.put("account", owner);
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.CONTACT_DELETE_GROUP_URL, p)).getString("ret"));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GroupDBManager.getManager().queryGroup(groupId) == null;
			}
		});
	}

	@Test
	public void aQuitTheServerRefusesKeepsTheGroup() {
		String owner = account("群主B");
		me = account("成员B");
		final String groupId = group(owner, "已解散群", me);
		enter(me);
		openGroup();
		// Removed only on the server, so the local group remains and the server has nothing to
		// quit.
		server.store.removeGroup(groupId); // dissolved meanwhile, while this client was away

		host.click("layout_group_bottom_quit");
		host.click("dialog_base_button1");
		// Waits a second for the refused request, then checks that the page and the local group
		// are still there.
		host.pass(1);
		assertTrue(host.current() instanceof GroupDetailActivity);
		assertEquals(groupId, GroupDBManager.getManager().queryGroup(groupId).groupId);
	}
}
