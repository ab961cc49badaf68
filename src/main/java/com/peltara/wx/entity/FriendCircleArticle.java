/*
 * A friend-circle post. Annotated fields map to wx_friendcirclearticle columns, with images,
 * content and comments kept as JSON strings, while the author and three comment lists are
 * runtime-only fields beside them. getGeo shields readers from a missing or short location array.
 * equals and hashCode make identity depend on gid alone, so a copy of the same post received
 * elsewhere matches the instance held in a list.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 朋友圈文章，存于wx_friendcirclearticle，以gid为主键。
 * geo 为 {经度, 纬度}，以JSON文本存储；user、commentList、list、goodList 不是列（commentList 以 comment 文本保存）。
 */
@Table(name = "wx_friendcirclearticle")
public class FriendCircleArticle implements Serializable {

	private static final long serialVersionUID = 2917540163392748805L;

	@Id(name = "gid")
	public String gid; // 文章id

	@Column(name = "account")
	public String account; // 发布人

	@Column(name = "type")
	public String type; // 类型

	@Column(name = "content")
	public String content; // 内容JSON {content,name,icon}

	@Column(name = "createtime")
	public String createtime; // 发布时间(毫秒)

	@Column(name = "image")
	public String image; // 原图(SNSImage列表JSON)

	@Column(name = "thumbnail")
	public String thumbnail; // 缩略图(SNSImage列表JSON)

	@Column(name = "location")
	public String location; // 位置

	@Column(name = "source")
	public String source; // 来源 1附近

	@Column(name = "comment")
	public String comment; // 评论列表JSON

	/**
	 * Holds whatever array the column produced; getGeo substitutes a default when it is null or
	 * has fewer than two entries.
	 */
	@Column(name = "geo")
	public double[] geo; // {经度, 纬度}

	public User user; // 发布人
	public List<FriendCircleComment> commentList; // 全部评论
	public List<FriendCircleComment> list; // 显示的评论
	public List<FriendCircleComment> goodList; // 赞

	public FriendCircleArticle() {
	}

	/**
	 * 无位置时返回 {0, 0}
	 */
	public double[] getGeo() {
		// Example: a one-element array {113.2} fails the length check and yields a fresh {0, 0}.
		// Any array of length two or more is returned as the same instance, so writes to it change
		// this article.
		if (geo == null || geo.length < 2) {
			return new double[] { 0, 0 };
		}
		return geo;
	}

	public void setGeo(double[] geo) {
		this.geo = geo;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<FriendCircleComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<FriendCircleComment> commentList) {
		this.commentList = commentList;
	}

	public List<FriendCircleComment> getList() {
		return list;
	}

	public void setList(List<FriendCircleComment> list) {
		this.list = list;
	}

	public List<FriendCircleComment> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<FriendCircleComment> goodList) {
		this.goodList = goodList;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * 同一篇文章（gid相同）即相等：列表按它查找广播送来的文章副本
	 */
	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, and a subclass instance with the same gid counts as equal;
		// when this gid is null the result is false for every argument.
		return o instanceof FriendCircleArticle && gid != null && gid.equals(((FriendCircleArticle) o).gid);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal articles share a gid, so they hash alike; a null gid
		// hashes to 0.
		return gid == null ? 0 : gid.hashCode();
	}
}
