/*
 * Reads groupId from the message's JSON content and deletes that group, without the message
 * cleanup or broadcast done for a group deletion.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.GroupDBManager;

/**
 * 踢出群消息提示类
 */
public class TypeKickoutGroupMemberMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		String groupId = JSON.parseObject(message.content).getString("groupId");
		GroupDBManager.getManager().deleteGroup(groupId);
	}
}
