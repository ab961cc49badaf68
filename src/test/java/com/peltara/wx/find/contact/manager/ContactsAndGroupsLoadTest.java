/*
 * Checks that the two server loaders, ContactsManager.loadAllFriendsFromServer and
 * GroupManager.loadAllGroupsFromServer, fill the local friend, group and member tables. The
 * accounts, relations and group are set up on the server first. Then a login is played through
 * HTTP, and the loaders are called. Both loaders return before their data is written, so the test
 * polls the local tables while idling the main looper, and only then asserts.
 */
package com.peltara.wx.find.contact.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.config.Config;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.User;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.GroupMemberDBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.peltara.wx.host.AppTestBase;

/**
 * ContactsManager.loadAllFriendsFromServer and GroupManager.loadAllGroupsFromServer (the first start after
 * install) fill wx_friends, wx_group and wx_groupMember with what the server holds.
 */
public class ContactsAndGroupsLoadTest extends AppTestBase {

	@Test
	public void loadsTheFriendsAndGroupsOfTheAccount() throws Exception {
		// Each register posts through HTTP and fails the test at once unless the reply's ret is
		// "0".
		register("40000001");
		register("40000002");
		register("40000003");
		server.store.setRelation("40000001", "40000002", CodeConstant.FriendType.TYPE_FRIEND);
		// One account is a friend and the other a follower. They are expected to arrive locally
		// with friendType "0" and "2" respectively.
		server.store.setRelation("40000001", "40000003", CodeConstant.FriendType.TYPE_FOLLOW);
		String groupId = server.store.createGroup("40000001", "周末徒步", Arrays.asList("40000002", "40000003"))
				.getString("groupId");
		login("40000001");

		// login() must come first: both loaders use the stored account and MobileApplication.self
		// that it sets.
		ContactsManager.getInstance().loadAllFriendsFromServer("40000001");
		GroupManager.getInstance().loadAllGroupsFromServer("40000001");
		// Polls up to 500 rounds of 20 ms plus a looper idle, about ten seconds. It stops as soon
		// as the followed friend and the group are both present. Reaching the limit does not fail
		// by itself; the assertions below then do.
		for (int i = 0; i < 500 && (FriendDBManager.getManager().queryFriend("40000003") == null
				|| GroupDBManager.getManager().queryGroup(groupId) == null); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("0", FriendDBManager.getManager().queryFriend("40000002").friendType);
		// The nick comes from the "用户" + account name that register() posted.
		assertEquals("用户40000002", FriendDBManager.getManager().queryFriend("40000002").nick);
		assertEquals("2", FriendDBManager.getManager().queryFriend("40000003").friendType);
		Group group = GroupDBManager.getManager().queryGroup(groupId);
		assertEquals("周末徒步", group.name);
		// The creator is listed first, followed by the two members it named, in that order.
		assertEquals(Arrays.asList("40000001", "40000002", "40000003"),
				GroupMemberDBManager.getManager().queryMemberAccountList(groupId));
	}

	private static void register(String account) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		// Each password is derived from its account, so login() can rebuild it without storing
		// anything.
		params.put("password", "secret" + account);
		params.put("name", "用户" + account);
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.USER_REGISTER_URL, params)).getString("ret"));
	}

	/** what LoginActivity keeps of a login: the account (it names the local database) and the user */
	private static void login(String account) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", "secret" + account);
		// Only the reply's "data" object is used, deserialised as the signed-in user. The reply's
		// ret is not checked here.
		JSONObject reply = JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.USER_LOGIN_URL, params));
		ImClientConfig.putString(RuntimeEnvironment.getApplication(), Config.cacheData.account, account);
		MobileApplication.self = reply.getObject("data", User.class);
	}
}
