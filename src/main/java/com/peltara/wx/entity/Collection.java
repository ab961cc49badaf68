/*
 * Holds one saved-article record as four strings: its own id, the account that created it, the
 * article id and a creation time. The getters and setters pass values through without checks, and
 * the class is Serializable so it can be stored whole.
 */
package com.peltara.wx.entity;

import java.io.Serializable;

public class Collection implements Serializable {
	
	private static final long serialVersionUID = 2529520469743988546L;

	private String collectionId; //收藏id

	private String createAccount; //收藏创建人

	private String articleId; //收藏文章id

	/**
	 * The creation time is kept as text, and no format is parsed or enforced here.
	 */
	private String createtime; //收藏创建时间

	public String getCollectionId(){
		return collectionId;
	}

	public void setCollectionId(String collectionId){
		this.collectionId = collectionId;
	}

	public String getCreateAccount(){
		return createAccount;
	}

	public void setCreateAccount(String createAccount){
		this.createAccount = createAccount;
	}

	public String getArticleId(){
		return articleId;
	}

	public void setArticleId(String articleId){
		this.articleId = articleId;
	}

	public String getCreatetime(){
		return createtime;
	}

	public void setCreatetime(String createtime){
		this.createtime = createtime;
	}
}
