/*
 * Takes the whole message content as an account and reloads that friend's details from the server.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Message;
import com.peltara.wx.find.contact.manager.ContactsManager;

/**
 * 好友信息修改
 * 
 */
public class TypeFriendInfoUpdateMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		String account = message.content;
		ContactsManager.getInstance().loadFriendsFromServer(account);
	}

}
