/*
 * Stores circle articles in the local database through one shared instance. destory closes and
 * drops that instance, so the next getManager call builds a new one. Saving flattens an article's
 * comment list into a JSON string, which queryById parses back into the list. Paged queries return
 * 20 rows per page.
 */
package com.peltara.wx.find.friendcircle.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.FriendCircleComment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCircleManager extends BaseDBManager<FriendCircleArticle> {

	static FriendCircleManager manager;
	private FriendCircleManager() {
		super(FriendCircleArticle.class);
	}
	public static FriendCircleManager getManager() {
		if (manager == null)
			manager = new FriendCircleManager();
		return manager;
	}
	
	public void save(FriendCircleArticle article){
		// The comment list is written into the comment field only when it has entries. Otherwise
		// the field keeps whatever it already held.
		if(article.getCommentList()!=null && article.getCommentList().size()>0){
			article.setComment(JSON.toJSONString(article.getCommentList()));
		}
		insert(article);
	}
	
	public void save(List<FriendCircleArticle> list) {
		// Every stored article is removed before the new ones are inserted.
		truncate();
		for(FriendCircleArticle item: list){
			save(item);
		}
	}
	
	public void save(List<FriendCircleArticle> list ,String source) {
		Map<String, String> where = new HashMap<String, String>();
		where.put("source", source);
		// Only rows with this source are removed. Each new item is stamped with the source, so a
		// later call with the same source replaces exactly these rows.
		truncate(where);
		for(FriendCircleArticle item: list){
			item.setSource(source);
			save(item);
		}
	}

	public List<FriendCircleArticle> queryArticle(String source,int pagenow) {
		StringBuilder sb = new StringBuilder();
		// Pages count from 1: page 1 gives LIMIT 0,20 and page 3 gives LIMIT 40,20.
		int startposition = (pagenow - 1) * 20;
		sb.append(String.format("LIMIT %s,%s", startposition,20));
		String strrest = sb.toString();
		
		Map<String, String> where = new HashMap<String, String>();
		where.put("source",source);
		List<FriendCircleArticle> list = queryList(where,null,strrest);
		return list;
	}
	
	public List<FriendCircleArticle> queryArticles(String account,int pagenow) {
		StringBuilder sb = new StringBuilder();
		// Uses the same paging as queryArticle but filters on account instead of source.
		int startposition = (pagenow - 1) * 20;
		sb.append(String.format("LIMIT %s,%s", startposition,20));
		String strrest = sb.toString();
		
		HashMap<String,String> map_cond = new HashMap<String,String>();
		map_cond.put("account", account);
		
		List<FriendCircleArticle> list = queryList(map_cond,null,strrest);
		return list;
	}
	
	public void deleteById(String gid){
		delete(gid);
	}
	
	public FriendCircleArticle queryById(String gid) {
		FriendCircleArticle record = get(gid);
		
		if(record == null){
				return null;
		}else{
			// Rebuilds the comment list from the JSON written by save.
			record.setCommentList(JSON.parseObject(record.comment,new TypeReference<List<FriendCircleComment>>(){}));
			return record;
		}
	}
	
	public void addComent(FriendCircleComment comment){
		
	}
	
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}

	public void clear() {
		truncate();
	}

}
