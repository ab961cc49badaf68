/*
 * Maps a MongoDB document in the wx_collection collection that links an article id to the account
 * that saved it, along with a creation time stored as a Date.
 */
package com.peltara.wx.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "wx_collection")
public class Collection extends BaseEntity implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after recompiling as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5133378613779086280L;
	
	private String collectionId;// 收藏ID
	private String createAccount;// 创建人
	private String articleId;// 文章id
	/**
	 * Kept as a Date, unlike FriendsCatalog, which stores its times as formatted strings.
	 */
	private Date createtime;
	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	public String getCreateAccount() {
		return createAccount;
	}

	public void setCreateAccount(String createAccount) {
		this.createAccount = createAccount;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public Date getCreatetime() {
		return createtime;
	}
}
