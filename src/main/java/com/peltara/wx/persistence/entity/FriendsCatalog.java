/*
 * Maps a MongoDB document in wx_friendscatalog describing a named friend catalog owned by one
 * account, with a type, a member count and creation and update times. The four-argument
 * constructor fills in a fresh catalog's defaults, while the no-argument constructor leaves every
 * field null for the mapper or the setters to fill.
 */
package com.peltara.wx.persistence.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 好友目录
 * 
 *
 */
@Document(collection = "wx_friendscatalog")
public class FriendsCatalog extends BaseEntity implements Serializable {
	private static final long serialVersionUID = -1604166275019388473L;

	private String catalogId;// 目录id
	private String name;// 目录名称
	/**
	 * Spring Data MongoDB builds an index on this field when automatic index creation is enabled.
	 */
	@Indexed
	private String createAccount;// 创建人
	private String friendType;
	/**
	 * The count is held as a decimal string, and the four-argument constructor starts it at "0".
	 */
	private String memberCount;// 成员数量
	private String createtime;
	private String updatetime;

	public FriendsCatalog() {
		super();
	}

	public FriendsCatalog(String catalogId, String name, String createAccount,String friendType) {
		super();
		this.catalogId=catalogId;
		this.name=name;
		this.createAccount=createAccount;
		this.friendType=friendType;
		this.memberCount = "0";
		// Formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time zone, so these zero-padded
		// strings sort as text in time order.
		this.createtime =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The update time starts equal to the creation time.
		this.updatetime =this.createtime;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateAccount() {
		return createAccount;
	}

	public void setCreateAccount(String createAccount) {
		this.createAccount = createAccount;
	}

	public String getFriendType() {
		return friendType;
	}

	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

}
