/*
 * Turns a friend-request message into friend records, using the parser chosen by the message's
 * msgType. If the requester is already stored with friendType "2", that row goes back to type "0"
 * in catalog "1"; otherwise the decoded friend is saved with type "1" and its details are fetched
 * from the server.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

/**
 * 添加好友请求消息
 * 
 */
public class TypeAddFriendMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		MessageParser messageParser = MessageParserFactory.getFactory()
				.getMessageParser(message.getMsgType());
		Friends friend = (Friends) messageParser.decodeContentToDataSet(message);
		Friends localFriend = FriendDBManager.getManager().queryFriend(friend.account);
		// Type "2" is what TypeDeleteFriendMessageHandler leaves on a type "0" friend it removes.
		if (localFriend != null && "2".equals(localFriend.friendType)) {
			localFriend.friendType = "0";
			localFriend.catalogId = "1";
			FriendDBManager.getManager().update(localFriend);
		} else {
			friend.setFriendType("1");
			FriendDBManager.getManager().saveFriend(friend);
			ContactsManager.getInstance().loadFriendsFromServer(friend.account);
		}
	}

}
