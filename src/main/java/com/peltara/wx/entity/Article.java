/*
 * Holds a travel post that is stored through the app's table annotations and also serves as a
 * plain bean. Every stored column is text, coordinates and times included. The author, comment
 * list and collection list are exposed as objects, with their stored JSON text kept in separate
 * fields. getComments and getCollections parse that JSON the first time they are read and keep the
 * result.
 */
package com.peltara.wx.entity;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 微游记文章，存于wx_article，以articleId为主键。
 * user、comments、collections 不是列，入库时分别以 userString、comment、collection 的JSON文本保存。
 */
@Table(name = "wx_article")
public class Article implements Serializable {

	private static final long serialVersionUID = -8257026406119433742L;

	@Id(name = "articleId")
	public String articleId; // 文章id

	@Column(name = "articleType")
	public String articleType; // 类型 0本地 1八卦 2游记

	@Column(name = "createAccount")
	public String createAccount; // 发布人

	@Column(name = "content")
	public String content; // 内容

	@Column(name = "fileType")
	public String fileType; // 文件类型

	@Column(name = "filekey")
	public String filekey; // 文件key

	@Column(name = "thumbnailkey")
	public String thumbnailkey; // 图片(SNSImage列表JSON)

	@Column(name = "visitTime")
	public String visitTime; // 游玩时间

	@Column(name = "departure")
	public String departure; // 出发地

	@Column(name = "destination")
	public String destination; // 目的地

	@Column(name = "trafficType")
	public String trafficType; // 交通方式

	@Column(name = "trafficNo")
	public String trafficNo; // 班次

	@Column(name = "hotel")
	public String hotel; // 酒店

	@Column(name = "activeproject")
	public String activeproject; // 活动项目

	@Column(name = "activepoint")
	public String activepoint; // 活动地点

	@Column(name = "isanonymous")
	public String isanonymous; // 是否匿名 Y是

	@Column(name = "location")
	public String location; // 位置

	/**
	 * Coordinates are kept as text, while AppTools.getDistance takes doubles, so they must be
	 * parsed before any distance work.
	 */
	@Column(name = "longitude")
	public String longitude; // 经度

	@Column(name = "latitude")
	public String latitude; // 纬度

	/**
	 * The time is text, not milliseconds, so it cannot go straight into AppTools.howTimeAgo, which
	 * takes a long.
	 */
	@Column(name = "createtime")
	public String createtime; // 发布时间

	/**
	 * Source of getComments; setComments does not write back here, so this text and the list can
	 * differ.
	 */
	@Column(name = "comment")
	public String comment; // 评论列表JSON

	@Column(name = "collection")
	public String collection; // 收藏列表JSON

	@Column(name = "userString")
	public String userString; // 发布人JSON

	public User user; // 发布人
	/**
	 * Null until set or parsed from comment by getComments.
	 */
	public List<ArticleComment> comments; // 评论、点赞、回复
	public List<Collection> collections; // 收藏

	public Article() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 从数据库读出的文章只有 comment 文本，首次读取时解析
	 */
	public List<ArticleComment> getComments() {
		// Parses only while comments is null: once a list exists, later changes to comment are
		// ignored, and an empty or null comment leaves it null. BeanHandle.coverBean2Bean reads
		// the public comments field before this getter, so copying an unparsed Article does not
		// trigger the parse.
		if (comments == null && comment != null && comment.length() > 0) {
			// Malformed JSON makes fastjson throw here.
			comments = JSON.parseArray(comment, ArticleComment.class);
		}
		return comments;
	}

	/**
	 * Setting null lets the next getComments parse comment again.
	 */
	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
	}

	/**
	 * 从数据库读出的文章只有 collection 文本，首次读取时解析
	 */
	public List<Collection> getCollections() {
		// Same lazy rule as getComments, using the collection text.
		if (collections == null && collection != null && collection.length() > 0) {
			collections = JSON.parseArray(collection, Collection.class);
		}
		return collections;
	}

	/**
	 * Setting null lets the next getCollections parse collection again.
	 */
	public void setCollections(List<Collection> collections) {
		this.collections = collections;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}

	public String getCreateAccount() {
		return createAccount;
	}

	public void setCreateAccount(String createAccount) {
		this.createAccount = createAccount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFilekey(String filekey) {
		this.filekey = filekey;
	}

	public String getThumbnailkey() {
		return thumbnailkey;
	}

	public void setThumbnailkey(String thumbnailkey) {
		this.thumbnailkey = thumbnailkey;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTrafficType() {
		return trafficType;
	}

	public void setTrafficType(String trafficType) {
		this.trafficType = trafficType;
	}

	public String getTrafficNo() {
		return trafficNo;
	}

	public void setTrafficNo(String trafficNo) {
		this.trafficNo = trafficNo;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	public String getActiveproject() {
		return activeproject;
	}

	public void setActiveproject(String activeproject) {
		this.activeproject = activeproject;
	}

	public String getActivepoint() {
		return activepoint;
	}

	public void setActivepoint(String activepoint) {
		this.activepoint = activepoint;
	}

	public String getIsanonymous() {
		return isanonymous;
	}

	public void setIsanonymous(String isanonymous) {
		this.isanonymous = isanonymous;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Does not clear comments, so getComments keeps returning any list it already holds.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Does not clear collections, so getCollections keeps returning any list it already holds.
	 */
	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getUserString() {
		return userString;
	}

	/**
	 * Updates only the text; user is not rebuilt from it.
	 */
	public void setUserString(String userString) {
		this.userString = userString;
	}
}
