/*
 * Removes a group named by groupId in the message's JSON content: the group is deleted, then the
 * stored messages for that account, then this message's status is set to "4". Last, a delete-chat
 * broadcast carries the group id with type "1", where friend deletion sends "0".
 */
package com.peltara.wx.message.handler;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.MessageDBManager;

/**
 * 删除群组消息
 */
public class TypeDeleteGroupMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		String groupId = JSON.parseObject(message.content).getString("groupId");
		GroupDBManager.getManager().deleteGroup(groupId);
		MessageDBManager.getManager().deleteByAccount(groupId);
		MessageDBManager.getManager().updateStatusById(message.gid, "4");//设置已读
		//发广播删除消息界面
		Intent intent = new Intent();
		intent.setAction(MessageListFragment.ACTION_DELETE_CHAT);
		intent.putExtra("sender", groupId);
		intent.putExtra("type", "1");
		context.sendBroadcast(intent);
	}
}
