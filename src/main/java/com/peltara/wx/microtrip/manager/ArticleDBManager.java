/*
 * Keeps a local database copy of Article rows through one shared manager instance, which
 * getManager() creates on first use and destory() drops. Before each insert, an article's comment
 * and collection lists are turned into JSON strings held in its own string fields, and the list
 * saves do the same for its user. The list saves first clear the old rows (all of them, or those
 * of one articleType) and then insert the new ones, so the table is a cache replaced as a whole.
 * The queries read it back in pages of 20 or by id.
 */
package com.peltara.wx.microtrip.manager;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.Article;
import com.peltara.wx.persistence.entity.ArticleComment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 状态内容本地数据管理
 * 
 */
public class ArticleDBManager extends BaseDBManager<Article> {
	
	static ArticleDBManager manager;
	
	private ArticleDBManager() {
		super(Article.class);
	}
	
	public static ArticleDBManager getManager(){
		if(manager == null)
			manager = new ArticleDBManager();
		return manager;
	}
	
	
	/**
	 * Only non-empty lists are serialized; a null or empty list leaves the comment or collection
	 * string as it already was.
	 */
	public void save(Article article){
		if(article.getComments() !=null && article.getComments().size() >0){
			article.setComment(JSON.toJSONString(article.getComments()));
		}
		if(article.getCollections() !=null && article.getCollections().size() >0){
			article.setCollection(JSON.toJSONString(article.getCollections()));
		}
		insert(article);
	}
	
	
	/**
	 * Wipes every row, whatever its articleType, before inserting the given list.
	 */
	public void save(List<Article> list) {
		truncate();
		for (Article m : list) {
			 save(m);
		}
	}


	/**
	 * Only rows of this articleType are removed, so cached lists of other types survive.
	 */
	public void save(List<Article> list,String articleType) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("articleType", articleType);
		truncate(map);
		count("select count(1) from wx_article where articleType=?",new String[]{articleType});
		if(list!=null && list.size()>0){
			for (Article m : list) {
				if(m.getUser() !=null){
					m.setUserString(JSON.toJSONString(m.getUser()));
				}
				save(m);
			}
		}
		count("select count(1) from wx_article where articleType=?",new String[]{articleType});
	}

	
	public void saveSpec(List<Article> list,String articleType) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("articleType", articleType);
		truncateSpec(map);
		if(list!=null && list.size()>0){
			for (Article m : list) {
				if(m.getUser() !=null){
					m.setUserString(JSON.toJSONString(m.getUser()));
				}
				save(m);
			}
        }
	}
	
	public List<Article> queryArticle(int pagenow) {
		// Pages are numbered from 1: pagenow 1 gives LIMIT 0,20 and pagenow 3 gives LIMIT 40,20.
		String limit = String.format("LIMIT %s,%s", (pagenow-1)*20,20);
		List<Article> list =queryList(null, null, limit);
		for(Article m: list){
		}
		return list;
	}
	
	
	public List<Article> queryArticles(String account,int pagenow) {
		String limit = String.format("LIMIT %s,%s", (pagenow-1)*20,20);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("createAccount", account);
		List<Article> list =queryList(map, null, limit);
		return list;
	}
	
    public void deleteById(String gid) {
    	delete(gid);
	}
	
	public Article queryById(String gid){
		Article wxArticle = get(gid);
		if(wxArticle==null){
			wxArticle = null;
		}
		return wxArticle;
	}
	
	public void addComent(ArticleComment c){
	}

	/**
	 * Closes the database and clears the instance, so the next getManager() call builds a new one.
	 */
	public static void destory() {
		if(manager!=null){
			manager.close();
			manager = null;
		}
	}


	public void clear() {
		truncate();
	}

}
