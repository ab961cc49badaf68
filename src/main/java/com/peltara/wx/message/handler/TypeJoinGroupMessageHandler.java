/*
 * Decodes a join message into a Group with the parser chosen by message.type and passes it to
 * GroupDBManager.saveGroupAndMember.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

/**
 * 加入消息
 * 
 */
public class TypeJoinGroupMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		MessageParser messageParser = MessageParserFactory.getFactory()
				.getMessageParser(message.type);
		Group group = (Group) messageParser.decodeContentToDataSet(message);
		GroupDBManager.getManager().saveGroupAndMember(group);
	}
}
