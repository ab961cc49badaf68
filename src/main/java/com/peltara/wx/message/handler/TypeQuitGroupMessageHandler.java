/*
 * Reads groupId and memberAccount from the message's JSON content, parsing it twice, and deletes
 * only that one member; the group itself is not deleted here.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.GroupMemberDBManager;

/**
 * 退群消息
 * 
 */
public class TypeQuitGroupMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		String groupId = JSON.parseObject(message.content).getString("groupId");
		String quitMemberAccount = JSON.parseObject(message.content).getString(
				"memberAccount");
		GroupMemberDBManager.getManager().delete(groupId, quitMemberAccount);
	}
}
