/*
 * A string-only record of one action on an article. The annotations map each stored field to a
 * wx_article_comment column, with commentId as the key, and the accessors read and write those
 * fields directly. The commenter's User object sits beside them, outside the column mapping.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 微游记文章的评论、点赞、回复（type 0评论 1点赞 2回复），随文章以JSON文本保存；user 不是列。
 */
@Table(name = "wx_article_comment")
public class ArticleComment implements Serializable {

	private static final long serialVersionUID = -5581390262043717291L;

	@Id(name = "commentId")
	public String commentId; // 评论id

	@Column(name = "articleId")
	public String articleId; // 文章id

	@Column(name = "createAccount")
	public String createAccount; // 评论人

	@Column(name = "toAccount")
	public String toAccount; // 被回复人

	@Column(name = "content")
	public String content; // 内容

	/**
	 * Kept as a string, so checks must compare against the text "0", "1" or "2", not integers.
	 */
	@Column(name = "type")
	public String type; // 类型 0评论 1点赞 2回复

	@Column(name = "createtime")
	public String createtime; // 时间 yyyy-MM-dd HH:mm:ss

	public User user; // 评论人

	public ArticleComment() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getCreateAccount() {
		return createAccount;
	}

	public void setCreateAccount(String createAccount) {
		this.createAccount = createAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
