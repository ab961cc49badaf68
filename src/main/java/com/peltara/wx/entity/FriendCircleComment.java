/*
 * One comment, reply or like on a friend-circle post, mapped field by field to
 * wx_friendcirclecomment with gid as the key; articleId ties it to its post. Every field is a
 * string. The reply details (who is answered, under which comment) live inside the content JSON
 * rather than in separate columns.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 朋友圈评论、回复、赞，随文章以JSON文本保存。
 */
@Table(name = "wx_friendcirclecomment")
public class FriendCircleComment implements Serializable {

	private static final long serialVersionUID = -1370858492730416622L;

	@Id(name = "gid")
	public String gid; // 评论id

	@Column(name = "articleId")
	public String articleId; // 文章id

	@Column(name = "account")
	public String account; // 评论人

	/**
	 * Stored as one JSON string, so changing any reply detail means rewriting this whole field.
	 */
	@Column(name = "content")
	public String content; // 内容JSON {name,content,type,replyAccount,replyName,commentId}

	@Column(name = "type")
	public String type; // 类型 0评论 1回复 2赞

	@Column(name = "createTime")
	public String createTime; // 时间(毫秒)

	public FriendCircleComment() {
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
