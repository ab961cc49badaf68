/*
 * A friend group row for wx_friend_catalog. The two-argument constructor fills defaults for a new
 * friend group, while the no-argument one leaves every field null for the mapping layer to fill.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

/**
 * 好友分组，存于wx_friend_catalog，以id为主键。
 */
@Table(name = "wx_friend_catalog")
public class FriendsCatalog implements Serializable {

	private static final long serialVersionUID = 7409336482960521853L;

	@Id(name = "id")
	public String id; // 分组id
	@Column(name = "name")
	public String name; // 分组名称
	@Column(name = "friendType")
	public String friendType; // 关系类型，好友分组为 "0"
	@Column(name = "memberCount")
	public String memberCount; // 成员数量
	@Column(name = "createTime")
	public String createTime; // 创建时间(毫秒)

	public FriendsCatalog() {
	}

	/**
	 * 默认好友分组：关系类型 "0"，成员数 "0"，创建时间为当前时间
	 */
	public FriendsCatalog(String id, String name) {
		this.id = id;
		this.name = name;
		this.friendType = "0";
		this.memberCount = "0";
		// The current time in epoch milliseconds, kept as decimal text like the other string
		// columns; memberCount likewise starts as the text "0", not a number.
		this.createTime = String.valueOf(System.currentTimeMillis());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
