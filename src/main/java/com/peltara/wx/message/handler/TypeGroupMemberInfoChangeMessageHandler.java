/*
 * Updates stored group members from the groupMember array in a message's JSON content. Each entry
 * is matched by groupId and account; its remark, level, type and updatetime overwrite the stored
 * values before the member is saved again. An absent array changes nothing.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.GroupMemberDBManager;

/**
 * 群成员信息修改
 * 
 */
public class TypeGroupMemberInfoChangeMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		JSONObject jsonMessage = JSON.parseObject(message.content);
		String groupId = jsonMessage.getString("groupId");
		JSONArray changeMembers = jsonMessage.getJSONArray("groupMember");
		JSONObject item = null;
		GroupMember groupMember = null;
		if (changeMembers != null) {
			// 修改群成员信息
			for (int i = 0; i < changeMembers.size(); i++) {
				item = changeMembers.getJSONObject(i);
				groupMember = GroupMemberDBManager.getManager().queryMember(
						groupId, item.getString("account"));
				// An unknown member is skipped; only members already stored are changed.
				if (groupMember == null) {
					continue;
				}
				// A field missing from the entry is read as null and overwrites the stored value.
				groupMember.remark = item.getString("remark");
				groupMember.level = item.getString("level");
				groupMember.type = item.getString("type");
				groupMember.updatetime = item.getString("updatetime");
				GroupMemberDBManager.getManager().saveMember(groupMember);
			}
		}
	}
}
