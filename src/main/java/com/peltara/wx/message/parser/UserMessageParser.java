/*
 * Parser for user-originated system messages. The text preview comes from MessageParserFactory,
 * the row shows the raw content with a fixed system icon, and the message source is looked up as a
 * friend record.
 */
package com.peltara.wx.message.parser;

import com.peltara.wx.R;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;
import com.peltara.wx.message.manager.FriendDBManager;

import java.util.HashMap;

public class UserMessageParser extends MessageParser {

	@Override
	public String decodeContentToString(Message message) {
		return MessageParserFactory.getPreviewText(message);
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
		
	}

	/**
	 * Always returns null, so callers get no decoded data set for this type.
	 */
	@Override
	public HashMap<String,Object> decodeContentToDataSet(Message msg) {
	//该方法目前还不需要实现
		return null;
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		holder.content.setText(message.content);
		
		// 设置系统消息头像
		holder.headImageView.setImageResource(R.drawable.icon_recent_sysmsg);
	}

	@Override
	public MessageItemSource decodeMessageSource(Message msg) {
		Friends user=FriendDBManager.getManager().queryFriend(msg.sender);
		
		// The result can still be null when neither the sender nor the receiver is found.
		if(user==null)
			//查询不到发送者的好友信息时，按接收者查询
			user=FriendDBManager.getManager().queryFriend(msg.receiver);
		
		return user;
	}

	
	

}
