/*
 * A chat group row for wx_group that also acts as a MessageItemSource, answering with its groupId
 * as account and a group-specific default head. toMap flattens the group into a map of non-null
 * fields. It embeds the members as a JSON array string, reusing each GroupMember's own toMap and
 * the shared putIfNotNull helper.
 */
package com.peltara.wx.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组，存于wx_group，以groupId为主键。成员列表 memberList 不是列，由 GroupMemberDBManager 存取。
 */
@Table(name = "wx_group")
public class Group implements MessageItemSource, Serializable {

	private static final long serialVersionUID = -2731465187590246338L;

	@Id(name = "groupId")
	public String groupId; // 群id
	@Column(name = "name")
	public String name; // 群名称
	@Column(name = "remark")
	public String remark; // 群备注名
	@Column(name = "icon")
	public String icon; // 群头像
	@Column(name = "createAccount")
	public String createAccount; // 创建人
	@Column(name = "description")
	public String description; // 群简介
	@Column(name = "type")
	public String type;

	public List<GroupMember> memberList; // 群成员

	public Group() {
	}

	/**
	 * 群的全部字段（值为null的不放入）；memberList 为成员Map组成的JSON数组字符串
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		putIfNotNull(map, "groupId", groupId);
		putIfNotNull(map, "name", name);
		putIfNotNull(map, "remark", remark);
		putIfNotNull(map, "icon", icon);
		putIfNotNull(map, "createAccount", createAccount);
		putIfNotNull(map, "description", description);
		putIfNotNull(map, "type", type);
		// A null memberList leaves the key out entirely, while an empty list still yields the
		// string "[]".
		if (memberList != null) {
			JSONArray members = new JSONArray();
			for (GroupMember member : memberList) {
				// JSONObject.toJSON turns the member's map into a JSONObject, so the array holds
				// objects rather than nested strings.
				members.add(JSONObject.toJSON(member.toMap()));
			}
			map.put("memberList", members.toString());
		}
		return map;
	}

	/**
	 * Package-private and static so GroupMember.toMap can share it; only null is skipped, and
	 * empty strings are still put.
	 */
	static void putIfNotNull(Map<String, Object> map, String key, Object value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	public List<GroupMember> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<GroupMember> memberList) {
		this.memberList = memberList;
	}

	/**
	 * 显示名：备注 > 群名称 > 群id
	 */
	@Override
	public String getShowName() {
		if (remark != null && remark.length() > 0) {
			return remark;
		}
		// Both remark and name fall through when empty as well as when null, e.g. remark "" and
		// name "" give the groupId.
		if (name != null && name.length() > 0) {
			return name;
		}
		return groupId;
	}

	@Override
	public String getAccount() {
		return groupId;
	}

	@Override
	public String getWebIcon() {
		return icon;
	}

	@Override
	public String getSourceType() {
		return SOURCE_GROUP;
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.grouphead_normal;
	}
}
