/*
 * A contact row that reuses every User profile column and adds relationship, group and online
 * status on top, stored in wx_friends. As a MessageItemSource it reports itself as a user source,
 * offers its raw icon field and a default head drawable, and ranks the remark ahead of the
 * inherited nickname-or-account name.
 */
package com.peltara.wx.entity;

import com.peltara.wx.R;
import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Table;

/**
 * 联系人（好友、粉丝、关注、黑名单），存于wx_friends，以account为主键。
 * 资料字段继承自 User，以便 BeanHandle.coverBean2Bean(user, friend) 复制。
 */
@Table(name = "wx_friends")
public class Friends extends User implements MessageItemSource {

	private static final long serialVersionUID = -6203529937460214553L;

	@Column(name = "remark")
	public String remark; // 备注名

	@Column(name = "friendType")
	public String friendType; // 关系 0好友 1粉丝 2关注 3陌生人 4黑名单

	@Column(name = "catalogId")
	public String catalogId; // 所在分组id

	@Column(name = "online")
	public String online; // 在线 1是 0否

	public Friends() {
	}

	/**
	 * 显示名：备注 > 昵称 > 账号
	 */
	@Override
	public String getShowName() {
		// An empty remark counts as absent: remark "" with nick "Amy" yields "Amy".
		if (remark != null && remark.length() > 0) {
			return remark;
		}
		return super.getShowName();
	}

	@Override
	public String getWebIcon() {
		return icon;
	}

	@Override
	public String getSourceType() {
		return SOURCE_USER;
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.icon_head_default;
	}

	public String getRemark() {
		return remark;
	}

	public String getFriendType() {
		return friendType;
	}

	public void setFriendType(String friendType) {
		this.friendType = friendType;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
