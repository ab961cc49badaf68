/*
 * Handles removal of a friend found by the account decoded from the message; an account not stored
 * locally is ignored. A friend of type "0" stays stored, moved to type "2" with an empty catalog.
 * Any other type is deleted, and a delete-chat broadcast naming the account with type "0" lets the
 * message list drop that chat.
 */
package com.peltara.wx.message.handler;

import android.content.Context;
import android.content.Intent;

import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

/**
 * 删除好友
 * 
 */
public class TypeDeleteFriendMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		MessageParser messageParser = MessageParserFactory.getFactory()
				.getMessageParser(message.type);
		Friends friend = (Friends) messageParser.decodeContentToDataSet(message);
		friend = FriendDBManager.getManager().queryFriend(friend.account);
		if (friend != null) {
			if ("0".equals(friend.friendType)) {//0:我的好友 1：新的朋友
				friend.friendType = "2";
				friend.catalogId = "";
				FriendDBManager.getManager().update(friend);
			} else {
				FriendDBManager.getManager().deleteFriend(friend.account);
				Intent intent = new Intent();
				intent.setAction(MessageListFragment.ACTION_DELETE_CHAT);
				intent.putExtra("sender", friend.account);
				intent.putExtra("type", "0");
				context.sendBroadcast(intent);
			}
		}
	}

}
