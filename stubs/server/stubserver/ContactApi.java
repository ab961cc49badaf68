/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the contact and group endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.messaging.entity.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contact and group endpoints of the stand-in server (discovery/contact/*, discovery/group/*), with the
 * visit and report endpoints the profile and report screens call (me/vistor/visit, me/report/saveReport).
 * <p>
 * Relations are kept per side (Store.relation(account, friendAccount), CodeConstant.FriendType): a follow
 * makes the follower "2" and the other "1" (fan), or both "0" when the other follows back; an unfollow undoes
 * that; a blacklist ("4"/"5") is one-sided. Changes that concern others are pushed over the IM socket as the
 * client's message handlers read them, from "system#" + the account or group they are about (so that
 * MessageParser.decodeMessageSource finds that friend or group, and the notice shows in its chat): 4101 someone
 * followed you, 4203 someone unfollowed you, 4123 you joined a group, 4025 the members changed, 4026 you were removed, 4124 a member quit, 4221 the
 * group's info changed, 4227 a member's info changed, 4222 the group was dissolved. An offline receiver gets
 * them on client_get_offline_message.
 */
public class ContactApi extends Api {

	private static final String SYSTEM = CodeConstant.User.SYSTEM + "#";

	public ContactApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "discovery/contact/getAllFriends.do":
			return getAllFriends(p.get("account"));
		case "discovery/contact/addFriend.do":
		case "discovery/contact/deleteFromBlackList.do":
			return follow(p.get("account"), p.get("friendAccount"));
		case "discovery/contact/deleteFriend.do":
			return unfollow(p.get("account"), p.get("friendAccount"));
		case "discovery/contact/addToBlackList.do":
			return blacklist(p.get("account"), p.get("friendAccount"), p.get("friendType"));
		case "discovery/contact/upadteFriend.do":
			return updateFriend(p);
		case "discovery/contact/addFriendsCatalog.do":
			return addCatalog(p);
		case "discovery/contact/upadteFriendCatalog.do":
			return updateCatalog(p);
		case "discovery/contact/deleteFriendCatalog.do":
			return deleteCatalog(p.get("account"), p.get("catalogId"));
		case "discovery/group/getAllGroupByAccount.do":
			return ok(store.groupsOf(p.get("account")));
		case "discovery/group/createGroup.do":
			return createGroup(p);
		case "discovery/group/modifyGroupMemberList.do":
			return modifyMembers(p);
		case "discovery/group/getGroupById.do":
			return ok(groupWithMembers(p.get("groupId")));
		case "discovery/group/updateGroup.do":
			return updateGroup(p);
		case "discovery/group/updateGroupMember.do":
			return updateGroupMember(p.get("account"), p.get("groupId"), p.get("memberList"));
		case "discovery/group/deleteGroup.do":
			return deleteGroup(p.get("account"), p.get("groupId"));
		case "discovery/group/quitGroup.do":
			return quitGroup(p.get("account"), p.get("groupId"));
		case "me/vistor/visit.do":
			return visit(p.get("account"), p.get("visitorAccount"));
		case "me/report/saveReport.do":
			return saveReport(p);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ friends

	/** every account the caller has a relation to, as Friends (friendType, catalogId, remark, online) */
	private JSONObject getAllFriends(String account) {
		List<JSONObject> friends = store.friends(account);
		for (JSONObject friend : friends) {
			friend.put("online", server.im.isOnline(friend.getString("account")) ? "1" : "0");
		}
		return ok(friends);
	}

	private boolean isUsers(String account, String friendAccount) {
		return !empty(account) && !empty(friendAccount) && !account.equals(friendAccount)
				&& store.user(account) != null && store.user(friendAccount) != null;
	}

	private String typeOf(String account, String friendAccount) {
		JSONObject r = store.relation(account, friendAccount);
		return r == null ? null : r.getString("friendType");
	}

	private static boolean isBlacklist(String friendType) {
		return CodeConstant.FriendType.TYPE_BLACKLIST.equals(friendType)
				|| CodeConstant.FriendType.TYPE_REPORT_AND_BLACKLIST.equals(friendType);
	}

	/**
	 * The caller follows friendAccount (also what leaving the blacklist does): "2", or "0" on both sides when
	 * the other follows the caller already; the other gets the caller as a fan and the 4101 notice, unless the
	 * other has blacklisted the caller.
	 */
	private JSONObject follow(String account, String friendAccount) {
		if (!isUsers(account, friendAccount)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		String theirs = typeOf(friendAccount, account);
		boolean mutual = CodeConstant.FriendType.TYPE_FOLLOW.equals(theirs)
				|| CodeConstant.FriendType.TYPE_FRIEND.equals(theirs);
		store.setRelation(account, friendAccount,
				mutual ? CodeConstant.FriendType.TYPE_FRIEND : CodeConstant.FriendType.TYPE_FOLLOW);
		if (!isBlacklist(theirs)) {
			String now = mutual ? CodeConstant.FriendType.TYPE_FRIEND : CodeConstant.FriendType.TYPE_FANS;
			store.setRelation(friendAccount, account, now);
			JSONObject user = store.profile(account);
			JSONObject content = new JSONObject(true);
			content.put("account", account);
			content.put("icon", user.getString("icon"));
			content.put("nick", user.getString("nick"));
			content.put("friendType", now);
			content.put("motto", user.getString("motto"));
			content.put("location", user.getString("location"));
			content.put("geo", user.get("geo") != null ? user.get("geo") : JSON.parseArray("[0,0]"));
			content.put("locationTime", user.getString("locationTime"));
			notice(friendAccount, account, CodeConstant.MessageType.TYPE_SYSTEM_ADD_FRIEND, content);
		}
		return ok(null);
	}

	/**
	 * The caller stops following friendAccount: a friend ("0") stays as a fan ("1") and keeps following the
	 * caller ("2" on the other side); otherwise both relations end. The other gets the 4203 notice.
	 */
	private JSONObject unfollow(String account, String friendAccount) {
		if (!isUsers(account, friendAccount)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		String mine = typeOf(account, friendAccount);
		String theirs = typeOf(friendAccount, account);
		if (CodeConstant.FriendType.TYPE_FRIEND.equals(mine)) {
			store.setRelation(account, friendAccount, CodeConstant.FriendType.TYPE_FANS);
		} else {
			store.removeRelation(account, friendAccount);
		}
		if (CodeConstant.FriendType.TYPE_FRIEND.equals(theirs)) {
			store.setRelation(friendAccount, account, CodeConstant.FriendType.TYPE_FOLLOW);
		} else if (CodeConstant.FriendType.TYPE_FANS.equals(theirs)) {
			store.removeRelation(friendAccount, account);
		}
		if (theirs != null && !isBlacklist(theirs)) {
			JSONObject user = store.profile(account);
			JSONObject content = new JSONObject(true);
			content.put("account", account);
			content.put("nick", user.getString("nick"));
			content.put("icon", user.getString("icon"));
			notice(friendAccount, account, CodeConstant.MessageType.TYPE_SYSTEM_DELETE_FRIEND, content);
		}
		return ok(null);
	}

	/** "4" (blacklist) or "5" (reported and blacklisted) on the caller's side only */
	private JSONObject blacklist(String account, String friendAccount, String friendType) {
		if (!isUsers(account, friendAccount) || !isBlacklist(friendType)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.setRelation(account, friendAccount, friendType);
		return ok(null);
	}

	/** the remark or the catalog of a relation */
	private JSONObject updateFriend(Map<String, String> p) {
		Map<String, Object> fields = new HashMap<String, Object>();
		for (String field : new String[] { "remark", "catalogId" }) {
			if (p.get(field) != null) {
				fields.put(field, p.get(field));
			}
		}
		if (fields.isEmpty() || !store.updateRelation(p.get("account"), p.get("friendAccount"), fields)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		return ok(null);
	}

	// ------------------------------------------------------------------ catalogs

	private static JSONObject catalog(Map<String, String> p) {
		JSONObject c = new JSONObject(true);
		c.put("catalogId", p.get("catalogId"));
		c.put("name", p.get("catalogName"));
		c.put("friendType", p.get("friendType"));
		c.put("memberCount", p.get("memberCount"));
		c.put("createtime", Store.now());
		return c;
	}

	/** a new catalog; its id is the client's, taken ids are refused */
	private JSONObject addCatalog(Map<String, String> p) {
		String account = p.get("account");
		if (store.user(account) == null || empty(p.get("catalogId")) || empty(p.get("catalogName"))
				|| store.catalog(account, p.get("catalogId")) != null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.setCatalog(account, catalog(p));
		return ok(null);
	}

	/** renames a catalog (the client's default ones too, which the server holds only once renamed) */
	private JSONObject updateCatalog(Map<String, String> p) {
		String account = p.get("account");
		if (store.user(account) == null || empty(p.get("catalogId")) || empty(p.get("catalogName"))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		JSONObject c = store.catalog(account, p.get("catalogId"));
		if (c == null) {
			c = catalog(p);
		}
		c.put("name", p.get("catalogName"));
		c.put("updatetime", Store.now());
		store.setCatalog(account, c);
		return ok(null);
	}

	/** the catalog goes and its friends go back to catalog "1", as the client does */
	private JSONObject deleteCatalog(String account, String catalogId) {
		if (store.user(account) == null || empty(catalogId)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.removeCatalog(account, catalogId);
		return ok(null);
	}

	// ------------------------------------------------------------------ groups

	/** the group with its members under "memberList", or null */
	private JSONObject groupWithMembers(String groupId) {
		JSONObject g = store.group(groupId);
		if (g != null) {
			g.put("memberList", store.members(groupId));
		}
		return g;
	}

	private boolean isMember(String groupId, String account) {
		for (JSONObject m : store.members(groupId)) {
			if (m.getString("account").equals(account)) {
				return true;
			}
		}
		return false;
	}

	/** the members' accounts and remarks as the client posts them: a JSON array of GroupMember maps */
	private static Map<String, String> memberList(String json) {
		Map<String, String> list = new LinkedHashMap<String, String>();
		JSONArray array = empty(json) ? new JSONArray() : JSON.parseArray(json);
		for (int i = 0; i < array.size(); i++) {
			JSONObject m = array.getJSONObject(i);
			if (!empty(m.getString("account"))) {
				list.put(m.getString("account"), m.getString("remark"));
			}
		}
		return list;
	}

	/** the group's own fields a client sends (Group.toMap without groupId, createAccount, memberList) */
	private static Map<String, Object> groupFields(Map<String, String> p) {
		Map<String, Object> fields = new HashMap<String, Object>();
		for (String field : new String[] { "name", "remark", "icon", "description", "type" }) {
			if (p.get(field) != null) {
				fields.put(field, p.get(field));
			}
		}
		return fields;
	}

	/**
	 * A group of the caller and the listed accounts, with the name, icon and remarks sent; data is the new
	 * groupId. The other members get 4123 with the group and its members.
	 */
	private JSONObject createGroup(Map<String, String> p) {
		String account = p.get("account");
		Map<String, String> list = memberList(p.get("memberList"));
		if (store.user(account) == null || empty(p.get("name"))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		List<String> others = new ArrayList<String>();
		for (String member : list.keySet()) {
			if (!member.equals(account) && store.user(member) != null) {
				others.add(member);
			}
		}
		if (others.isEmpty()) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		String groupId = store.createGroup(account, p.get("name"), others).getString("groupId");
		store.updateGroup(groupId, groupFields(p));
		for (Map.Entry<String, String> member : list.entrySet()) {
			if (member.getValue() != null) {
				store.updateMember(groupId, member.getKey(), Collections.singletonMap("remark", member.getValue()));
			}
		}
		JSONObject group = groupWithMembers(groupId);
		for (String member : others) {
			notice(member, groupId, CodeConstant.MessageType.TYPE_SYSTEM_JOIN_GROUP, group);
		}
		System.out.println("group " + groupId + " created by " + account);
		return ok(groupId);
	}

	/**
	 * The creator's new member list: the added get 4123, the removed 4026, the others who stay 4025 with
	 * newMemberList/deleteMemberList {account, nick}. The group's name, remark and icon are the ones sent.
	 */
	private JSONObject modifyMembers(Map<String, String> p) {
		String account = p.get("account");
		String groupId = p.get("groupId");
		JSONObject group = store.group(groupId);
		if (group == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (!group.getString("createAccount").equals(account)) {
			return reply(CodeConstant.ReturnCode.ret_no_auth, null);
		}
		Map<String, String> list = memberList(p.get("memberList"));
		list.put(account, list.get(account));
		List<String> before = new ArrayList<String>();
		for (JSONObject m : store.members(groupId)) {
			before.add(m.getString("account"));
		}
		JSONArray added = new JSONArray();
		JSONArray removed = new JSONArray();
		for (String member : before) {
			if (!list.containsKey(member)) {
				store.removeMember(groupId, member);
				removed.add(nick(member));
			}
		}
		for (Map.Entry<String, String> member : list.entrySet()) {
			if (!before.contains(member.getKey()) && store.user(member.getKey()) != null) {
				store.addMember(groupId, member.getKey());
				if (member.getValue() != null) {
					store.updateMember(groupId, member.getKey(), Collections.singletonMap("remark", member.getValue()));
				}
				added.add(nick(member.getKey()));
			}
		}
		store.updateGroup(groupId, groupFields(p));
		group = store.group(groupId);
		JSONObject full = groupWithMembers(groupId);
		for (int i = 0; i < removed.size(); i++) {
			notice(removed.getJSONObject(i).getString("account"), groupId, CodeConstant.MessageType.TYPE_SYSTEM_KICKOUT_GROUP_MEMBER,
					brief(group));
		}
		for (int i = 0; i < added.size(); i++) {
			notice(added.getJSONObject(i).getString("account"), groupId, CodeConstant.MessageType.TYPE_SYSTEM_JOIN_GROUP, full);
		}
		if (!added.isEmpty() || !removed.isEmpty()) {
			JSONObject change = brief(group);
			change.put("newMemberList", added);
			change.put("deleteMemberList", removed);
			for (String member : before) {
				if (list.containsKey(member) && !member.equals(account)) {
					notice(member, groupId, CodeConstant.MessageType.TYPE_SYSTEM_GROUP_MEMBER_CHANGE, change);
				}
			}
		}
		return ok(null);
	}

	/** {account, nick} of an account */
	private JSONObject nick(String account) {
		JSONObject user = store.profile(account);
		JSONObject n = new JSONObject(true);
		n.put("account", account);
		n.put("nick", user == null ? null : user.getString("nick"));
		return n;
	}

	/** {groupId, name, icon} */
	private static JSONObject brief(JSONObject group) {
		JSONObject b = new JSONObject(true);
		b.put("groupId", group.getString("groupId"));
		b.put("name", group.getString("name"));
		b.put("icon", group.getString("icon"));
		return b;
	}

	/** name, remark, description… of a group, by one of its members; the others get 4221 */
	private JSONObject updateGroup(Map<String, String> p) {
		String account = p.get("account");
		String groupId = p.get("groupId");
		if (store.group(groupId) == null || !isMember(groupId, account)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.updateGroup(groupId, groupFields(p));
		JSONObject group = store.group(groupId);
		JSONObject content = new JSONObject(true);
		for (String field : new String[] { "groupId", "name", "createAccount", "description", "type", "icon" }) {
			content.put(field, group.getString(field));
		}
		for (JSONObject m : store.members(groupId)) {
			if (!m.getString("account").equals(account)) {
				notice(m.getString("account"), groupId, CodeConstant.MessageType.TYPE_SYSTEM_GROUP_INFO_UPDATE, content);
			}
		}
		return ok(null);
	}

	/** the caller's own row of memberList (its remark in the group); the others get 4227 */
	private JSONObject updateGroupMember(String account, String groupId, String memberList) {
		if (store.group(groupId) == null || !isMember(groupId, account)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		Map<String, String> list = memberList(memberList);
		if (!list.containsKey(account)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.updateMember(groupId, account, Collections.singletonMap("remark", list.get(account)));
		JSONObject member = null;
		for (JSONObject m : store.members(groupId)) {
			if (m.getString("account").equals(account)) {
				member = m;
			}
		}
		JSONObject changed = new JSONObject(true);
		for (String field : new String[] { "account", "remark", "level", "type", "updatetime" }) {
			changed.put(field, member.getString(field));
		}
		JSONObject content = new JSONObject(true);
		content.put("groupId", groupId);
		content.put("groupMember", Collections.singletonList(changed));
		for (JSONObject m : store.members(groupId)) {
			if (!m.getString("account").equals(account)) {
				notice(m.getString("account"), groupId, CodeConstant.MessageType.TYPE_SYSTEM_GROUP_MEMBER_INFO_UPDATE, content);
			}
		}
		return ok(null);
	}

	/** only the creator dissolves a group; the other members get 4222 */
	private JSONObject deleteGroup(String account, String groupId) {
		JSONObject group = store.group(groupId);
		if (group == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (!group.getString("createAccount").equals(account)) {
			return reply(CodeConstant.ReturnCode.ret_no_auth, null);
		}
		List<JSONObject> members = store.members(groupId);
		store.removeGroup(groupId);
		JSONObject content = new JSONObject(true);
		content.put("groupId", groupId);
		content.put("name", group.getString("name"));
		content.put("groupName", group.getString("name"));
		content.put("groupIcon", group.getString("icon"));
		for (JSONObject m : members) {
			if (!m.getString("account").equals(account)) {
				notice(m.getString("account"), groupId, CodeConstant.MessageType.TYPE_SYSTEM_DELETE_GROUP, content);
			}
		}
		System.out.println("group " + groupId + " dissolved");
		return ok(null);
	}

	/** a member (not the creator, who dissolves instead) leaves; the others get 4124 */
	private JSONObject quitGroup(String account, String groupId) {
		JSONObject group = store.group(groupId);
		if (group == null || !isMember(groupId, account)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (group.getString("createAccount").equals(account)) {
			return reply(CodeConstant.ReturnCode.ret_no_auth, null);
		}
		store.removeMember(groupId, account);
		JSONObject user = store.profile(account);
		JSONObject content = new JSONObject(true);
		content.put("memberAccount", account);
		content.put("memberIcon", user.getString("icon"));
		content.put("memberNick", user.getString("nick"));
		for (String field : new String[] { "groupId", "name", "createAccount", "icon", "description", "type", "remark" }) {
			content.put(field, group.getString(field));
		}
		for (JSONObject m : store.members(groupId)) {
			notice(m.getString("account"), groupId, CodeConstant.MessageType.TYPE_SYSTEM_QUIT_GROUP, content);
		}
		return ok(null);
	}

	// ------------------------------------------------------------------ visits and reports

	/** visitorAccount looked at account's profile (a look at one's own is not a visit) */
	private JSONObject visit(String account, String visitorAccount) {
		if (store.user(account) == null || store.user(visitorAccount) == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (!account.equals(visitorAccount)) {
			store.addVisit(account, visitorAccount);
		}
		return ok(null);
	}

	/** a report of a user ("0"), group ("1") or article ("2"); reportType is the reason's index */
	private JSONObject saveReport(Map<String, String> p) {
		if (store.user(p.get("reporter")) == null || empty(p.get("objectId")) || empty(p.get("reportType"))
				|| empty(p.get("objectType"))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		JSONObject report = new JSONObject(true);
		for (String field : new String[] { "reporter", "reportType", "objectType", "objectId", "content" }) {
			report.put(field, p.get(field));
		}
		store.addReport(report);
		System.out.println("report of " + p.get("objectType") + ":" + p.get("objectId") + " by " + p.get("reporter"));
		return ok(null);
	}

	// ------------------------------------------------------------------ notices

	/** a system notice about an account or group over the IM socket, queued while the receiver is offline */
	private void notice(String receiver, String about, String type, JSONObject content) {
		Message message = new Message();
		message.setMid(store.nextMessageId());
		message.setSender(SYSTEM + about);
		message.setReceiver(receiver);
		message.setType(type);
		message.setContent(content.toJSONString());
		message.setFileType(CodeConstant.MessageFileType.TYPE_TEXT);
		message.setCreateTime(String.valueOf(System.currentTimeMillis()));
		store.addMessage(message);
		if (!server.im.push(receiver, message)) {
			store.queueOffline(receiver, message);
		}
	}
}
