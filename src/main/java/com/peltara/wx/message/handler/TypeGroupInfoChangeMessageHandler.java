/*
 * Decodes the message into a Group with the parser chosen by message.type and passes it to
 * GroupDBManager.updateGroup; the cast expects that parser to return a Group.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

/**
 * 修改群组信息
 * 
 */
public class TypeGroupInfoChangeMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		MessageParser messageParser = MessageParserFactory.getFactory()
				.getMessageParser(message.type);
		Group group = (Group) messageParser.decodeContentToDataSet(message);
		GroupDBManager.getManager().updateGroup(group);
	}

}
