/*
 * Stores one relation in the wx_friends collection: a type code and the related User, which @DBRef
 * keeps as a reference to that user's document rather than an embedded copy.
 */
package com.peltara.wx.persistence.entity;

import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 好友关系（服务端文档）
 */
@Document(collection = "wx_friends")
public class Friends extends BaseEntity {

	private static final long serialVersionUID = 1187643920562731094L;

	// 关系类型 0好友 1粉丝 2关注 3陌生人 4黑名单
	private String friendType;

	// 好友用户
	@DBRef
	private User friendUser;

	public Friends() {
		super();
	}

	public String getFriendType() {
		return friendType;
	}

	public User getFriendUser() {
		return friendUser;
	}
}
