package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.messaging.entity.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data, in memory: accounts, relations (friends/fans/follows/blacklist), groups with
 * their members, messages and the queues of messages waiting for an offline receiver. Records are fastjson
 * objects holding the fields the clients sent; the methods hand out copies. All methods lock the store.
 */
public class Store {

	/** account → user record (with password) */
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** account → (friendAccount → {friendType, catalogId, remark}) */
	private final Map<String, Map<String, JSONObject>> relations = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** groupId → group record */
	private final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	/** groupId → (account → member record) */
	private final Map<String, Map<String, JSONObject>> members = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** every delivered copy of every message: the socket message fields + receiver + received ("0"/"1") */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** account → messages to push on client_get_offline_message */
	private final Map<String, List<Message>> offline = new LinkedHashMap<String, List<Message>>();

	private long nextAccount = 10000001L;
	private long nextGroupId = 100001L;
	private long nextMessageId = 1L;

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject copy(JSONObject o) {
		return o == null ? null : new JSONObject(new LinkedHashMap<String, Object>(o));
	}

	// ------------------------------------------------------------------ accounts

	/** stores a new account; the account number is assigned when the record has none */
	public synchronized JSONObject addUser(JSONObject user) {
		JSONObject u = copy(user);
		if (Api.empty(u.getString("account"))) {
			while (users.containsKey(String.valueOf(nextAccount))) {
				nextAccount++;
			}
			u.put("account", String.valueOf(nextAccount++));
		}
		u.put("createtime", now());
		users.put(u.getString("account"), u);
		return copy(u);
	}

	/** the whole record (with password), or null */
	public synchronized JSONObject user(String account) {
		return account == null ? null : copy(users.get(account));
	}

	public synchronized JSONObject userByMobile(String mobile) {
		if (Api.empty(mobile)) {
			return null;
		}
		for (JSONObject u : users.values()) {
			if (mobile.equals(u.getString("mobile"))) {
				return copy(u);
			}
		}
		return null;
	}

	/** by account number, else by mobile */
	public synchronized JSONObject userByAccountOrMobile(String accountOrMobile) {
		JSONObject u = user(accountOrMobile);
		return u != null ? u : userByMobile(accountOrMobile);
	}

	/** what others may see of an account: the record without its password, or null */
	public synchronized JSONObject profile(String account) {
		JSONObject u = user(account);
		if (u != null) {
			u.remove("password");
		}
		return u;
	}

	/** sets fields of an account (e.g. password, profile fields) */
	public synchronized void updateUser(String account, Map<String, ?> fields) {
		JSONObject u = users.get(account);
		if (u != null) {
			u.putAll(fields);
		}
	}

	/** the last reported position: geo = [longitude, latitude], location text, locationTime (ms) */
	public synchronized void setLocation(String account, double latitude, double longitude, String location) {
		JSONObject u = users.get(account);
		if (u != null) {
			JSONArray geo = new JSONArray();
			geo.add(longitude);
			geo.add(latitude);
			u.put("geo", geo);
			u.put("location", location);
			u.put("locationTime", String.valueOf(System.currentTimeMillis()));
		}
	}

	// ------------------------------------------------------------------ relations

	/**
	 * What account holds friendAccount as (CodeConstant.FriendType: "0" friend, "1" fan, "2" following,
	 * "3" stranger, "4" blacklist, "5" reported); a new relation gets catalog "1" and an empty remark.
	 */
	public synchronized JSONObject setRelation(String account, String friendAccount, String friendType) {
		Map<String, JSONObject> mine = relations.get(account);
		if (mine == null) {
			mine = new LinkedHashMap<String, JSONObject>();
			relations.put(account, mine);
		}
		JSONObject r = mine.get(friendAccount);
		if (r == null) {
			r = new JSONObject(true);
			r.put("catalogId", "1");
			r.put("remark", "");
			mine.put(friendAccount, r);
		}
		r.put("friendType", friendType);
		return copy(r);
	}

	/** {friendType, catalogId, remark} or null */
	public synchronized JSONObject relation(String account, String friendAccount) {
		Map<String, JSONObject> mine = relations.get(account);
		return mine == null ? null : copy(mine.get(friendAccount));
	}

	/** every account this one has a relation to, as a Friends record: profile + friendType, catalogId, remark */
	public synchronized List<JSONObject> friends(String account) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Map<String, JSONObject> mine = relations.get(account);
		if (mine != null) {
			for (Map.Entry<String, JSONObject> e : mine.entrySet()) {
				JSONObject f = profile(e.getKey());
				if (f != null) {
					f.putAll(e.getValue());
					list.add(f);
				}
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ groups

	/** a new group with its creator and the given accounts as members; the group id is assigned */
	public synchronized JSONObject createGroup(String createAccount, String name, List<String> memberAccounts) {
		JSONObject g = new JSONObject(true);
		g.put("groupId", String.valueOf(nextGroupId++));
		g.put("name", name);
		g.put("createAccount", createAccount);
		g.put("createtime", now());
		groups.put(g.getString("groupId"), g);
		members.put(g.getString("groupId"), new LinkedHashMap<String, JSONObject>());
		addMember(g.getString("groupId"), createAccount);
		for (String account : memberAccounts) {
			addMember(g.getString("groupId"), account);
		}
		return copy(g);
	}

	/** the group record (without members), or null */
	public synchronized JSONObject group(String groupId) {
		return groupId == null ? null : copy(groups.get(groupId));
	}

	/** adds an account to a group (no change when it is a member already) */
	public synchronized JSONObject addMember(String groupId, String account) {
		Map<String, JSONObject> list = members.get(groupId);
		if (list == null) {
			return null;
		}
		JSONObject m = list.get(account);
		if (m == null) {
			m = new JSONObject(true);
			m.put("groupId", groupId);
			m.put("account", account);
			m.put("remark", "");
			m.put("createtime", now());
			list.put(account, m);
		}
		return copy(m);
	}

	public synchronized List<JSONObject> members(String groupId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (members.get(groupId) != null) {
			for (JSONObject m : members.get(groupId).values()) {
				list.add(copy(m));
			}
		}
		return list;
	}

	/** the groups an account is a member of, each with its members under "groupMember" */
	public synchronized List<JSONObject> groupsOf(String account) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : groups.values()) {
			String groupId = g.getString("groupId");
			if (members.get(groupId).containsKey(account)) {
				JSONObject copy = copy(g);
				copy.put("groupMember", members(groupId));
				list.add(copy);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ messages

	public synchronized String nextMessageId() {
		return String.valueOf(nextMessageId++);
	}

	/** keeps a copy of a message as delivered (or queued) to its receiver */
	public synchronized void addMessage(Message message) {
		JSONObject m = (JSONObject) JSONObject.parse(message.toString());
		m.remove("kind");
		m.put("received", "0");
		messages.add(m);
	}

	/** the receipt of receivedMessage.do; false when no such message was sent to receiver */
	public synchronized boolean markReceived(String mid, String receiver) {
		for (JSONObject m : messages) {
			if (m.getString("mid").equals(mid) && m.getString("receiver").equals(receiver)) {
				m.put("received", "1");
				return true;
			}
		}
		return false;
	}

	public synchronized void queueOffline(String account, Message message) {
		List<Message> queue = offline.get(account);
		if (queue == null) {
			queue = new ArrayList<Message>();
			offline.put(account, queue);
		}
		queue.add(message);
	}

	/** the queued messages of an account, removed from the queue */
	public synchronized List<Message> takeOffline(String account) {
		List<Message> queue = offline.remove(account);
		return queue == null ? new ArrayList<Message>() : queue;
	}
}
