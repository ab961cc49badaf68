/*
 * Applies group membership changes from a message's JSON content. Each entry in newMemberList is
 * saved as a member of groupId, then each entry in deleteMemberList is deleted by account. Either
 * list may be absent. New member gids come from nextGid, which Type106MessageHandler also calls.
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
 * 群成员变动
 * 
 */
public class TypeGroupMemberChangeMessageHandler implements MessageHandler {

	/**
	 * Last gid handed out, shared by every caller in the process; starts at 0.
	 */
	private static long lastGid = 0;

	/**
	 * Synchronized so two threads never get the same value. Example: at clock 1000 with lastGid
	 * 1000 the result is 1001; at clock 1005 it is 1005.
	 */
	static synchronized long nextGid() {
		lastGid = Math.max(System.currentTimeMillis(), lastGid + 1);
		return lastGid;
	}

	@Override
	public void handle(Context context, Message message) {
		JSONObject jsonMessage = JSON.parseObject(message.content);
		String groupId = jsonMessage.getString("groupId");
		JSONArray newMembers = jsonMessage.getJSONArray("newMemberList");
		JSONArray deletedMembers = jsonMessage.getJSONArray("deleteMemberList");
		JSONObject item = null;
		if (newMembers != null) {
			// 新增群成员
			for (int i = 0; i < newMembers.size(); i++) {
				item = newMembers.getJSONObject(i);
				GroupMember groupMember = new GroupMember();
				// The gid comes from the clock in milliseconds, moved past the last gid handed
				// out so that each member gets its own.
				groupMember.gid = String.valueOf(nextGid());
				groupMember.groupId = groupId;
				groupMember.account = item.getString("account");
				GroupMemberDBManager.getManager().saveMember(groupMember);
			}
		}
		if (deletedMembers != null) {
			// 删除群成员
			for (int i = 0; i < deletedMembers.size(); i++) {
				item = deletedMembers.getJSONObject(i);
				GroupMemberDBManager.getManager().delete(groupId,
						item.getString("account"));
			}
		}
	}
}
