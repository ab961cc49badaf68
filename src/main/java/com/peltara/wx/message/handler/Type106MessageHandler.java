package com.peltara.wx.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.GroupMemberDBManager;

/**
 * 添加群成员消息
 * 
 */
public class Type106MessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		// The content is JSON naming the added account and the target group.
		JSONObject jsonMessage = JSON.parseObject(message.content);
		GroupMember groupMember = new GroupMember();
		// The member gid is made locally from the clock in milliseconds, not taken from the
		// message, and moved past the last gid handed out so that each member gets its own.
		groupMember.gid = String.valueOf(TypeGroupMemberChangeMessageHandler.nextGid());
		groupMember.account = jsonMessage.getString("targetUserAccount");
		groupMember.groupId = jsonMessage.getString("targetGroupId");
		GroupMemberDBManager.getManager().saveMember(groupMember);
	}

}
