/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the "me" endpoints (profile, my lists, visitors, feedback).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.messaging.entity.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The "me" endpoints of the stand-in server: me/updateMeInfo (the profile, then 4220 to the friends), the
 * lists of the Me tab over the microtrip articles of the {@link Store} (getMyCollection, getMyComment,
 * getMymicrogossipy, getMymicrotrip), me/vistor/getVisitorHistory and me/suggest/saveSuggestion.
 */
public class MeApi extends Api {

	/** the profile fields updateMeInfo.do keeps as sent */
	private static final String[] PROFILE_FIELDS = { "nick", "birthday", "height", "weight", "profession", "motto",
			"label", "hometown", "company", "school", "community", "zone", "workarea", "officebuilding", "city",
			"personlabel", "icon", "photos" };

	private static final int VISITOR_PAGE_SIZE = 10;

	public MeApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "me/updateMeInfo.do":
			return updateMeInfo(p);
		case "me/getMyCollection.do":
			return page(p, LIST_COLLECTION);
		case "me/getMyComment.do":
			return page(p, LIST_COMMENT);
		case "me/getMymicrogossipy.do":
			return page(p, LIST_GOSSIPY);
		case "me/getMymicrotrip.do":
			return page(p, LIST_TRIP);
		case "me/vistor/getVisitorHistory.do":
			return visitorHistory(p.get("account"), p.get("pageNo"));
		case "me/suggest/saveSuggestion.do":
			return saveSuggestion(p);
		default:
			return null;
		}
	}

	private JSONObject updateMeInfo(Map<String, String> p) {
		String account = p.get("account");
		if (store.user(account) == null) {
			return reply(CodeConstant.ReturnCode.ret_account_not_existed, null);
		}
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (String field : PROFILE_FIELDS) {
			if (p.get(field) != null) {
				fields.put(field, p.get(field));
			}
		}
		store.updateUser(account, fields);
		// the friends reload the profile (TypeFriendInfoUpdateMessageHandler: content is the account)
		for (JSONObject friend : store.friends(account)) {
			if (CodeConstant.FriendType.TYPE_FRIEND.equals(friend.getString("friendType"))) {
				notice(friend.getString("account"), CodeConstant.MessageType.TYPE_SYSTEM_FRIENDS_INFO_UPDATE, account);
			}
		}
		return ok(null);
	}

	private static final int LIST_COLLECTION = 0;
	private static final int LIST_COMMENT = 1;
	private static final int LIST_GOSSIPY = 2;
	private static final int LIST_TRIP = 3;

	/**
	 * One page (pgNo from 0, pgSize rows) of the articles of a Me list, newest first: those the account
	 * collected, commented on or replied to, its gossip ("1"), or its local and trip articles ("0", "2").
	 */
	private JSONObject page(Map<String, String> p, int list) {
		String account = p.get("account");
		if (store.user(account) == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		int pgNo = empty(p.get("pgNo")) ? 0 : Integer.parseInt(p.get("pgNo"));
		int pgSize = empty(p.get("pgSize")) ? 10 : Integer.parseInt(p.get("pgSize"));
		List<JSONObject> all = store.tripArticles();
		Collections.reverse(all);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : all) {
			if (inList(a, account, list)) {
				found.add(a);
			}
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = pgNo * pgSize; i < found.size() && i < (pgNo + 1) * pgSize; i++) {
			page.add(MicrotripApi.forClient(store, found.get(i), account));
		}
		return ok(page);
	}

	private static boolean inList(JSONObject a, String account, int list) {
		String type = a.getString("articleType");
		switch (list) {
		case LIST_COLLECTION:
			return hasEntryOf(a, "collections", account, null);
		case LIST_COMMENT:
			return hasEntryOf(a, "comments", account, "0") || hasEntryOf(a, "comments", account, "2");
		case LIST_GOSSIPY:
			return account.equals(a.getString("createAccount")) && "1".equals(type);
		default:
			return account.equals(a.getString("createAccount")) && ("0".equals(type) || "2".equals(type));
		}
	}

	private static boolean hasEntryOf(JSONObject a, String list, String account, String type) {
		for (Object o : a.getJSONArray(list)) {
			JSONObject e = (JSONObject) o;
			if (account.equals(e.getString("createAccount")) && (type == null || type.equals(e.getString("type")))) {
				return true;
			}
		}
		return false;
	}

	/** the accounts that visited this one, the latest visit first, each once; pageNo from 1 */
	private JSONObject visitorHistory(String account, String pageNo) {
		if (store.user(account) == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		int page = empty(pageNo) ? 1 : Integer.parseInt(pageNo);
		List<JSONObject> visits = store.visits(account);
		Collections.reverse(visits);
		List<String> visitors = new ArrayList<String>();
		for (JSONObject v : visits) {
			if (!visitors.contains(v.getString("visitorAccount"))) {
				visitors.add(v.getString("visitorAccount"));
			}
		}
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (int i = (page - 1) * VISITOR_PAGE_SIZE; i >= 0 && i < visitors.size() && i < page * VISITOR_PAGE_SIZE; i++) {
			JSONObject visitor = store.profile(visitors.get(i));
			if (visitor != null) {
				users.add(visitor);
			}
		}
		return ok(users);
	}

	private JSONObject saveSuggestion(Map<String, String> p) {
		if (store.user(p.get("account")) == null || empty(p.get("content"))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		JSONObject suggestion = new JSONObject(true);
		for (String field : new String[] { "account", "type", "content", "photo" }) {
			suggestion.put(field, p.get(field));
		}
		store.addSuggestion(suggestion);
		System.out.println("suggestion of " + p.get("account") + ": " + p.get("content"));
		return ok(null);
	}

	/** a system notice over the IM socket, queued while the receiver is offline */
	private void notice(String receiver, String type, String content) {
		Message message = new Message();
		message.setMid(store.nextMessageId());
		message.setSender(CodeConstant.User.SYSTEM);
		message.setReceiver(receiver);
		message.setType(type);
		message.setContent(content);
		message.setFileType(CodeConstant.MessageFileType.TYPE_TEXT);
		message.setCreateTime(String.valueOf(System.currentTimeMillis()));
		store.addMessage(message);
		if (!server.im.push(receiver, message)) {
			store.queueOffline(receiver, message);
		}
	}
}
