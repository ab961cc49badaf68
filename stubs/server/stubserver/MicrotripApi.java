/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the microtrip article endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Microtrip endpoints of the stand-in server (local "0", gossip "1" and trip "2" articles): microtrip/publish,
 * findList (filters and paging), findReplyByArticle, replyArticle (comment, reply, like), disLike, doCollect,
 * disCollect and delete. Articles, their comments and collections live in the {@link Store}.
 */
public class MicrotripApi extends Api {

	/** the fields publish.do keeps as sent */
	private static final String[] ARTICLE_FIELDS = { "articleId", "createAccount", "content", "articleType",
			"fileType", "thumbnailkey", "filekey", "activeproject", "activepoint", "trafficType", "trafficNo",
			"visitTime", "destination", "departure", "hotel", "isanonymous", "longitude", "latitude", "location" };

	/** findList's filters matched as parts of the article's own text */
	private static final String[] TEXT_FILTERS = { "departure", "destination", "trafficNo", "activeproject",
			"activepoint", "hotel" };

	private static final Pattern DATE = Pattern.compile("(\\d+)年(\\d+)月(\\d+)日");

	public MicrotripApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "microtrip/publish.do":
			return publish(p);
		case "microtrip/findList.do":
			return findList(p);
		case "microtrip/findReplyByArticle.do":
			return findReplies(p.get("articleId"));
		case "microtrip/replyArticle.do":
			return replyArticle(p);
		case "microtrip/disLike.do":
			return remove(p.get("articleId"), "comments", p.get("createAccount"), "1");
		case "microtrip/doCollect.do":
			return collect(p);
		case "microtrip/disCollect.do":
			return remove(p.get("articleId"), "collections", p.get("createAccount"), null);
		case "microtrip/delete.do":
			return store.removeTripArticle(p.get("articleId")) ? ok(null)
					: reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		default:
			return null;
		}
	}

	/**
	 * An article as the client reads it (Article): its fields, the author's profile as "user" (left out of
	 * anonymous articles for anyone but the author), its comments each with its author's "user", and its
	 * collections.
	 */
	public static JSONObject forClient(Store store, JSONObject article, String requester) {
		JSONObject a = JSONObject.parseObject(article.toJSONString());
		String author = a.getString("createAccount");
		if (!"Y".equals(a.getString("isanonymous")) || author.equals(requester)) {
			a.put("user", store.profile(author));
		}
		for (Object o : a.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			c.put("user", store.profile(c.getString("createAccount")));
		}
		return a;
	}

	private JSONObject publish(Map<String, String> p) {
		String type = p.get("articleType");
		if (empty(p.get("articleId")) || !("0".equals(type) || "1".equals(type) || "2".equals(type))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if (store.user(p.get("createAccount")) == null) {
			return reply(CodeConstant.ReturnCode.ret_account_not_existed, null);
		}
		JSONObject article = new JSONObject(true);
		for (String field : ARTICLE_FIELDS) {
			if (p.get(field) != null) {
				article.put(field, p.get(field));
			}
		}
		if (article.get("isanonymous") == null) {
			article.put("isanonymous", "N");
		}
		article.put("createtime", Store.now());
		store.addTripArticle(article);
		return ok(null);
	}

	/** one page (pgNo from 0, pgSize rows) of the articles of a type that pass the filters, newest first */
	private JSONObject findList(Map<String, String> p) {
		if (empty(p.get("articleType"))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		int pgNo = empty(p.get("pgNo")) ? 0 : Integer.parseInt(p.get("pgNo"));
		int pgSize = empty(p.get("pgSize")) ? 10 : Integer.parseInt(p.get("pgSize"));
		List<JSONObject> all = store.tripArticles();
		Collections.reverse(all);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : all) {
			if (a.getString("articleType").equals(p.get("articleType")) && matches(a, p)) {
				found.add(a);
			}
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		for (int i = pgNo * pgSize; i < found.size() && i < (pgNo + 1) * pgSize; i++) {
			page.add(forClient(store, found.get(i), p.get("account")));
		}
		return ok(page);
	}

	/**
	 * The filters of the query screens. Those about the author (sex, age range, interests, account) never
	 * match someone else's anonymous article.
	 */
	private boolean matches(JSONObject a, Map<String, String> p) {
		JSONObject author = store.profile(a.getString("createAccount"));
		boolean hidden = "Y".equals(a.getString("isanonymous")) && !a.getString("createAccount").equals(p.get("account"));
		if (!empty(p.get("createAccount")) && (hidden || !a.getString("createAccount").equals(p.get("createAccount")))) {
			return false;
		}
		if (!empty(p.get("sex")) && (hidden || author == null || !p.get("sex").equals(author.getString("sex")))) {
			return false;
		}
		if (!empty(p.get("age")) && (hidden || author == null || !inAgeRange(author.getString("birthday"), p.get("age")))) {
			return false;
		}
		if (!empty(p.get("label")) && (hidden || author == null || !contains(author.getString("label"), p.get("label")))) {
			return false;
		}
		if (!empty(p.get("visitTime")) && !sameDay(a.getString("visitTime"), p.get("visitTime"))) {
			return false;
		}
		for (String field : TEXT_FILTERS) {
			if (!empty(p.get(field)) && !contains(a.getString(field), p.get(field))) {
				return false;
			}
		}
		return true;
	}

	/** the comments and replies (not the likes) of an article, newest first, each with its author */
	private JSONObject findReplies(String articleId) {
		JSONObject article = store.tripArticle(articleId);
		if (article == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		JSONArray comments = forClient(store, article, null).getJSONArray("comments");
		List<Object> replies = new ArrayList<Object>();
		for (Object o : comments) {
			if (!"1".equals(((JSONObject) o).getString("type"))) {
				replies.add(0, o);
			}
		}
		return ok(replies);
	}

	/** a comment ("0"), a reply ("2", with toAccount) or a like ("1", at most one per account) */
	private JSONObject replyArticle(Map<String, String> p) {
		String type = p.get("type");
		String account = p.get("createAccount");
		JSONObject article = store.tripArticle(p.get("articleId"));
		if (article == null || store.user(account) == null || !("0".equals(type) || "1".equals(type) || "2".equals(type))
				|| (!"1".equals(type) && empty(p.get("content")))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		if ("1".equals(type)) {
			for (Object o : article.getJSONArray("comments")) {
				JSONObject c = (JSONObject) o;
				if ("1".equals(c.getString("type")) && account.equals(c.getString("createAccount"))) {
					return ok(null);
				}
			}
		}
		JSONObject comment = new JSONObject(true);
		comment.put("commentId", empty(p.get("commentId")) ? store.nextMessageId() : p.get("commentId"));
		comment.put("articleId", p.get("articleId"));
		comment.put("createAccount", account);
		comment.put("type", type);
		if (!"1".equals(type)) {
			comment.put("content", p.get("content"));
		}
		if ("2".equals(type)) {
			comment.put("toAccount", p.get("toAccount"));
		}
		comment.put("createtime", Store.now());
		store.addToTripArticle(p.get("articleId"), "comments", comment);
		return ok(null);
	}

	/** a collection of the article by an account (once) */
	private JSONObject collect(Map<String, String> p) {
		String account = p.get("createAccount");
		JSONObject article = store.tripArticle(p.get("articleId"));
		if (article == null || store.user(account) == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		for (Object o : article.getJSONArray("collections")) {
			if (account.equals(((JSONObject) o).getString("createAccount"))) {
				return ok(null);
			}
		}
		JSONObject collection = new JSONObject(true);
		collection.put("collectionId", empty(p.get("collectionId")) ? store.nextMessageId() : p.get("collectionId"));
		collection.put("articleId", p.get("articleId"));
		collection.put("createAccount", account);
		collection.put("createtime", Store.now());
		store.addToTripArticle(p.get("articleId"), "collections", collection);
		return ok(null);
	}

	/** removes an account's likes or collections of an article */
	private JSONObject remove(String articleId, String list, String account, String type) {
		if (store.tripArticle(articleId) == null || empty(account)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.removeFromTripArticle(articleId, list, account, type);
		return ok(null);
	}

	/** true when the birthday (yyyy-MM-dd) gives an age inside the range "from-to" */
	static boolean inAgeRange(String birthday, String range) {
		if (empty(birthday) || birthday.length() < 10) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
		int monthDay = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
		if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
			age--;
		}
		String[] bounds = range.split("-");
		return age >= Integer.parseInt(bounds[0].trim()) && age <= Integer.parseInt(bounds[1].trim());
	}

	static boolean contains(String value, String part) {
		return value != null && value.toLowerCase().contains(part.trim().toLowerCase());
	}

	/** the visit times of the forms ("2024年5月3日", "2024年05月03日 9时5分") name the same day */
	private static boolean sameDay(String visitTime, String day) {
		if (visitTime == null) {
			return false;
		}
		Matcher a = DATE.matcher(visitTime);
		Matcher b = DATE.matcher(day);
		if (!a.find() || !b.find()) {
			return visitTime.startsWith(day);
		}
		for (int i = 1; i <= 3; i++) {
			if (Integer.parseInt(a.group(i)) != Integer.parseInt(b.group(i))) {
				return false;
			}
		}
		return true;
	}
}
