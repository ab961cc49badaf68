/*
 * A group member row for wx_groupMember, keyed by gid, holding the owning groupId and member
 * account alongside string-valued level, type and timestamps. toMap copies every non-null field
 * into a fresh HashMap through Group.putIfNotNull. Group.toMap calls it once per member when
 * serialising a group, so a field added here must also be added to toMap to reach that JSON.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 群成员，存于wx_groupMember，以gid为主键（群id加序号）。
 */
@Table(name = "wx_groupMember")
public class GroupMember implements Serializable {

	private static final long serialVersionUID = 4168290473615508937L;

	@Id(name = "gid")
	public String gid;
	@Column(name = "groupId")
	public String groupId; // 群id
	@Column(name = "account")
	public String account; // 成员账号
	@Column(name = "remark")
	public String remark; // 群名片
	@Column(name = "level")
	public String level;
	@Column(name = "type")
	public String type;
	@Column(name = "lastSpeakTime")
	public String lastSpeakTime; // 最后发言时间
	@Column(name = "createtime")
	public String createtime;
	@Column(name = "updatetime")
	public String updatetime;

	public GroupMember() {
	}

	/**
	 * 成员的全部字段（值为null的不放入）
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		Group.putIfNotNull(map, "gid", gid);
		Group.putIfNotNull(map, "groupId", groupId);
		Group.putIfNotNull(map, "account", account);
		Group.putIfNotNull(map, "remark", remark);
		Group.putIfNotNull(map, "level", level);
		Group.putIfNotNull(map, "type", type);
		Group.putIfNotNull(map, "lastSpeakTime", lastSpeakTime);
		Group.putIfNotNull(map, "createtime", createtime);
		Group.putIfNotNull(map, "updatetime", updatetime);
		return map;
	}

	public String getRemark() {
		return remark;
	}
}
