/*
 * Marks a friend as accepted: the message is decoded to get an account, that friend is reloaded
 * from the database and updated with friendType "0" and catalogId "1".
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

/**
 * 被同意加好友的消息
 * 
 */
public class TypeBeFriendMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		MessageParser messageParser = MessageParserFactory.getFactory()
				.getMessageParser(message.getMsgType());
		Friends friend = (Friends) messageParser.decodeContentToDataSet(message);
		// The decoded object only supplies the account; the stored row takes its place, so the
		// other stored fields are kept.
		friend = FriendDBManager.getManager().queryFriend(friend.account);
		friend.friendType = "0";
		friend.catalogId = "1";
		FriendDBManager.getManager().update(friend);
	}
}
