/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the friend-circle endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Friend-circle endpoints of the stand-in server: friendcircle/publish, findList (the requester's and
 * friends' articles), findMyNearList (articles published near the requester's last position),
 * findMyList (one account's articles), replyArticle (comment, reply, like), disGood (unlike) and
 * deleteArticle. Articles go out newest first, each with its author (user), all its comments
 * (commentList), the comments and replies shown (list) and the likes (goodList).
 */
public class CircleApi extends Api {

	/** articles per page of every list */
	static final int PAGE_SIZE = 10;
	/** how near (metres) an article must have been published to show in the nearby circle */
	static final double NEAR_METRES = 10000;

	/** the fields publish.do keeps as sent */
	private static final String[] ARTICLE_FIELDS = { "gid", "account", "type", "content", "createtime", "image",
			"thumbnail", "location" };
	/** the fields replyArticle.do keeps as sent */
	private static final String[] COMMENT_FIELDS = { "gid", "articleId", "account", "type", "content", "createTime",
			"authorAccount", "replyAccount", "replyName", "name", "commentId" };

	private long lastCommentId;

	public CircleApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "friendcircle/publish.do":
			return publish(p);
		case "friendcircle/findList.do":
			return findList(p.get("requestAccount"), page(p.get("pgNo"), 0));
		case "friendcircle/findMyNearList.do":
			return findMyNearList(p.get("requestAccount"), page(p.get("pgNo"), 0));
		case "friendcircle/findMyList.do":
			return findMyList(p.get("requestAccount") != null ? p.get("requestAccount") : p.get("account"),
					page(p.get("currentPage"), 1) - 1);
		case "friendcircle/replyArticle.do":
			return reply(p);
		case "friendcircle/disGood.do":
			return disGood(p.get("articleId"), p.get("account"));
		case "friendcircle/deleteArticle.do":
			return deleteArticle(p.get("articleId"));
		default:
			return null;
		}
	}

	/** a new article of an existing account; geo = [longitude, latitude] of the fix sent, if any */
	private JSONObject publish(Map<String, String> p) {
		if (empty(p.get("gid")) || empty(p.get("content")) || store.user(p.get("account")) == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		JSONObject article = new JSONObject(true);
		for (String field : ARTICLE_FIELDS) {
			if (p.get(field) != null) {
				article.put(field, p.get(field));
			}
		}
		if (empty(article.getString("createtime"))) {
			article.put("createtime", String.valueOf(System.currentTimeMillis()));
		}
		if (!empty(p.get("longitude")) && !empty(p.get("latitude"))) {
			JSONArray geo = new JSONArray();
			geo.add(Double.parseDouble(p.get("longitude")));
			geo.add(Double.parseDouble(p.get("latitude")));
			article.put("geo", geo);
		}
		store.addArticle(article);
		return ok(article.getString("gid"));
	}

	/** the requester's own articles and those of the accounts the requester holds as friends */
	private JSONObject findList(String requestAccount, int page) {
		if (store.user(requestAccount) == null) {
			return reply(CodeConstant.ReturnCode.ret_account_not_existed, null);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : store.articles()) {
			String author = a.getString("account");
			JSONObject relation = store.relation(requestAccount, author);
			if (author.equals(requestAccount)
					|| (relation != null && CodeConstant.FriendType.TYPE_FRIEND.equals(relation.getString("friendType")))) {
				list.add(a);
			}
		}
		return ok(page(list, page));
	}

	/** articles published within NEAR_METRES of the requester's last position (none without one) */
	private JSONObject findMyNearList(String requestAccount, int page) {
		JSONObject requester = store.user(requestAccount);
		if (requester == null) {
			return reply(CodeConstant.ReturnCode.ret_account_not_existed, null);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray here = requester.getJSONArray("geo");
		if (here != null) {
			for (JSONObject a : store.articles()) {
				JSONArray there = a.getJSONArray("geo");
				if (there != null && NearApi.distance(here, there) <= NEAR_METRES) {
					list.add(a);
				}
			}
		}
		return ok(page(list, page));
	}

	/** the articles of one account */
	private JSONObject findMyList(String account, int page) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : store.articles()) {
			if (a.getString("account").equals(account)) {
				list.add(a);
			}
		}
		return ok(page(list, page));
	}

	/** a comment ("0"), a reply to a comment ("1") or a like ("2", at most one per account) */
	private JSONObject reply(Map<String, String> p) {
		String articleId = p.get("articleId");
		String type = p.get("type");
		if (store.article(articleId) == null || empty(p.get("account"))
				|| !("0".equals(type) || "1".equals(type) || "2".equals(type))) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		JSONObject comment = new JSONObject(true);
		for (String field : COMMENT_FIELDS) {
			if (p.get(field) != null) {
				comment.put(field, p.get(field));
			}
		}
		if (empty(comment.getString("gid"))) {
			comment.put("gid", nextCommentId());
		}
		if (empty(comment.getString("createTime"))) {
			comment.put("createTime", String.valueOf(System.currentTimeMillis()));
		}
		if ("2".equals(type)) {
			store.removeLikes(articleId, p.get("account"));
		}
		store.addComment(articleId, comment);
		return ok(comment);
	}

	private JSONObject disGood(String articleId, String account) {
		if (store.article(articleId) == null) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		store.removeLikes(articleId, account);
		return ok(null);
	}

	private JSONObject deleteArticle(String articleId) {
		if (!store.removeArticle(articleId)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		return ok(null);
	}

	// ------------------------------------------------------------------ helpers

	private synchronized String nextCommentId() {
		long id = Math.max(System.currentTimeMillis(), lastCommentId + 1);
		lastCommentId = id;
		return String.valueOf(id);
	}

	private static int page(String value, int first) {
		try {
			return Math.max(first, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return first;
		}
	}

	/** one page (0-based) of the articles, the newest first, each as the client reads it */
	private List<JSONObject> page(List<JSONObject> articles, int page) {
		Collections.sort(articles, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.valueOf(b.getLongValue("createtime")).compareTo(a.getLongValue("createtime"));
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = page * PAGE_SIZE; i < articles.size() && i < (page + 1) * PAGE_SIZE; i++) {
			list.add(shown(articles.get(i)));
		}
		return list;
	}

	/** the article with its author, its comments and replies (list) and its likes (goodList) */
	private JSONObject shown(JSONObject article) {
		JSONArray comments = (JSONArray) article.remove("comments");
		JSONArray shown = new JSONArray();
		JSONArray likes = new JSONArray();
		for (Object o : comments) {
			if ("2".equals(((JSONObject) o).getString("type"))) {
				likes.add(o);
			} else {
				shown.add(o);
			}
		}
		article.put("user", store.profile(article.getString("account")));
		article.put("commentList", comments);
		article.put("list", shown);
		article.put("goodList", likes);
		return article;
	}
}
