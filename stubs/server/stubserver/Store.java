/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): its data, in memory.
 */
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

	/** the profiles of every account, in the order registered */
	public synchronized List<JSONObject> profiles() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String account : users.keySet()) {
			list.add(profile(account));
		}
		return list;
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

	// ------------------------------------------------------------------ contacts and groups: changes

	/** account → (catalogId → {catalogId, name, friendType, memberCount, createtime}); "1".."4" are the client's defaults */
	private final Map<String, Map<String, JSONObject>> catalogs = new LinkedHashMap<String, Map<String, JSONObject>>();
	/** account → its visits {account, visitorAccount, visitTime}, the latest last */
	private final Map<String, List<JSONObject>> visits = new LinkedHashMap<String, List<JSONObject>>();
	/** reports {reporter, reportType, objectType, objectId, content, createtime}, in the order made */
	private final List<JSONObject> reports = new ArrayList<JSONObject>();

	public synchronized void removeRelation(String account, String friendAccount) {
		if (relations.get(account) != null) {
			relations.get(account).remove(friendAccount);
		}
	}

	/** sets fields (remark, catalogId) of an existing relation; false when there is none */
	public synchronized boolean updateRelation(String account, String friendAccount, Map<String, ?> fields) {
		JSONObject r = relations.get(account) == null ? null : relations.get(account).get(friendAccount);
		if (r == null) {
			return false;
		}
		r.putAll(fields);
		return true;
	}

	/** adds or replaces a catalog of the account (keyed by its catalogId) */
	public synchronized void setCatalog(String account, JSONObject catalog) {
		if (catalogs.get(account) == null) {
			catalogs.put(account, new LinkedHashMap<String, JSONObject>());
		}
		catalogs.get(account).put(catalog.getString("catalogId"), copy(catalog));
	}

	/** the catalog, or null */
	public synchronized JSONObject catalog(String account, String catalogId) {
		return catalogs.get(account) == null ? null : copy(catalogs.get(account).get(catalogId));
	}

	/** removes a catalog; the relations filed in it go back to catalog "1" */
	public synchronized void removeCatalog(String account, String catalogId) {
		if (catalogs.get(account) != null) {
			catalogs.get(account).remove(catalogId);
		}
		if (relations.get(account) != null) {
			for (JSONObject r : relations.get(account).values()) {
				if (catalogId.equals(r.getString("catalogId"))) {
					r.put("catalogId", "1");
				}
			}
		}
	}

	/** sets fields (name, remark, icon, description, type) of a group */
	public synchronized void updateGroup(String groupId, Map<String, ?> fields) {
		if (groups.get(groupId) != null) {
			groups.get(groupId).putAll(fields);
		}
	}

	/** sets fields (remark…) of a member; false when the account is no member */
	public synchronized boolean updateMember(String groupId, String account, Map<String, ?> fields) {
		JSONObject m = members.get(groupId) == null ? null : members.get(groupId).get(account);
		if (m == null) {
			return false;
		}
		m.putAll(fields);
		m.put("updatetime", now());
		return true;
	}

	public synchronized boolean removeMember(String groupId, String account) {
		return members.get(groupId) != null && members.get(groupId).remove(account) != null;
	}

	/** the group and its members are gone */
	public synchronized void removeGroup(String groupId) {
		groups.remove(groupId);
		members.remove(groupId);
	}

	public synchronized void addVisit(String account, String visitorAccount) {
		if (visits.get(account) == null) {
			visits.put(account, new ArrayList<JSONObject>());
		}
		JSONObject v = new JSONObject(true);
		v.put("account", account);
		v.put("visitorAccount", visitorAccount);
		v.put("visitTime", now());
		visits.get(account).add(v);
	}

	/** the visits to an account, the latest last */
	public synchronized List<JSONObject> visits(String account) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (visits.get(account) != null) {
			for (JSONObject v : visits.get(account)) {
				list.add(copy(v));
			}
		}
		return list;
	}

	public synchronized void addReport(JSONObject report) {
		JSONObject r = copy(report);
		r.put("createtime", now());
		reports.add(r);
	}

	public synchronized List<JSONObject> reports() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject r : reports) {
			list.add(copy(r));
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

	/** true once the receiver has sent the receipt of the message (receivedMessage.do) */
	public synchronized boolean isReceived(String mid, String receiver) {
		for (JSONObject m : messages) {
			if (m.getString("mid").equals(mid) && m.getString("receiver").equals(receiver)) {
				return "1".equals(m.getString("received"));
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

	// ------------------------------------------------------------------ friend circle

	/** gid → friend-circle article as published, with its "comments" (comments, replies and likes) in order */
	private final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();

	public synchronized void addArticle(JSONObject article) {
		JSONObject a = copy(article);
		a.put("comments", new JSONArray());
		articles.put(a.getString("gid"), a);
	}

	/** a copy of the article with its comments, or null */
	public synchronized JSONObject article(String gid) {
		JSONObject a = gid == null ? null : articles.get(gid);
		return a == null ? null : JSONObject.parseObject(a.toJSONString());
	}

	/** copies of every article, in the order published */
	public synchronized List<JSONObject> articles() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String gid : articles.keySet()) {
			list.add(article(gid));
		}
		return list;
	}

	public synchronized boolean removeArticle(String gid) {
		return gid != null && articles.remove(gid) != null;
	}

	/** appends a comment, reply or like to an article's comments; false when there is no such article */
	public synchronized boolean addComment(String articleId, JSONObject comment) {
		JSONObject a = articleId == null ? null : articles.get(articleId);
		if (a == null) {
			return false;
		}
		a.getJSONArray("comments").add(copy(comment));
		return true;
	}

	/** removes the likes (type "2") of an account from an article; false when it had none there */
	public synchronized boolean removeLikes(String articleId, String account) {
		JSONObject a = articleId == null ? null : articles.get(articleId);
		boolean removed = false;
		if (a != null) {
			for (java.util.Iterator<Object> it = a.getJSONArray("comments").iterator(); it.hasNext();) {
				JSONObject c = (JSONObject) it.next();
				if ("2".equals(c.getString("type")) && c.getString("account").equals(account)) {
					it.remove();
					removed = true;
				}
			}
		}
		return removed;
	}

	// ------------------------------------------------------------------ microtrip articles

	/**
	 * articleId → microtrip article (local "0", gossip "1", trip "2") as published, with its "comments"
	 * (type "0" comment, "1" like, "2" reply) and "collections", each in the order made
	 */
	private final Map<String, JSONObject> tripArticles = new LinkedHashMap<String, JSONObject>();

	public synchronized void addTripArticle(JSONObject article) {
		JSONObject a = copy(article);
		a.put("comments", new JSONArray());
		a.put("collections", new JSONArray());
		tripArticles.put(a.getString("articleId"), a);
	}

	/** a copy of the article with its comments and collections, or null */
	public synchronized JSONObject tripArticle(String articleId) {
		JSONObject a = articleId == null ? null : tripArticles.get(articleId);
		return a == null ? null : JSONObject.parseObject(a.toJSONString());
	}

	/** copies of every microtrip article, in the order published */
	public synchronized List<JSONObject> tripArticles() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String articleId : tripArticles.keySet()) {
			list.add(tripArticle(articleId));
		}
		return list;
	}

	public synchronized boolean removeTripArticle(String articleId) {
		return articleId != null && tripArticles.remove(articleId) != null;
	}

	/** appends to the article's "comments" or "collections"; false when there is no such article */
	public synchronized boolean addToTripArticle(String articleId, String list, JSONObject entry) {
		JSONObject a = articleId == null ? null : tripArticles.get(articleId);
		if (a == null) {
			return false;
		}
		a.getJSONArray(list).add(copy(entry));
		return true;
	}

	/**
	 * removes from the article's "comments" or "collections" the entries of an account (of the given
	 * comment type, or any when type is null); the number removed
	 */
	public synchronized int removeFromTripArticle(String articleId, String list, String account, String type) {
		JSONObject a = articleId == null ? null : tripArticles.get(articleId);
		int removed = 0;
		if (a != null) {
			for (java.util.Iterator<Object> it = a.getJSONArray(list).iterator(); it.hasNext();) {
				JSONObject e = (JSONObject) it.next();
				if (e.getString("createAccount").equals(account) && (type == null || type.equals(e.getString("type")))) {
					it.remove();
					removed++;
				}
			}
		}
		return removed;
	}

	// ------------------------------------------------------------------ suggestions (feedback)

	/** feedback {account, type, content, photo, createtime}, in the order sent */
	private final List<JSONObject> suggestions = new ArrayList<JSONObject>();

	public synchronized void addSuggestion(JSONObject suggestion) {
		JSONObject s = copy(suggestion);
		s.put("createtime", now());
		suggestions.add(s);
	}

	public synchronized List<JSONObject> suggestions() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : suggestions) {
			list.add(copy(s));
		}
		return list;
	}
}
