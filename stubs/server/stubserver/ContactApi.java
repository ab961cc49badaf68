package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Contact and group endpoints of the stand-in server: discovery/contact/getAllFriends and
 * discovery/group/getAllGroupByAccount.
 */
public class ContactApi extends Api {

	public ContactApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "discovery/contact/getAllFriends.do":
			return getAllFriends(p.get("account"));
		case "discovery/group/getAllGroupByAccount.do":
			return ok(store.groupsOf(p.get("account")));
		default:
			return null;
		}
	}

	/** every account the caller has a relation to, as Friends (friendType, catalogId, remark, online) */
	private JSONObject getAllFriends(String account) {
		List<JSONObject> friends = store.friends(account);
		for (JSONObject friend : friends) {
			friend.put("online", server.im.isOnline(friend.getString("account")) ? "1" : "0");
		}
		return ok(friends);
	}
}
