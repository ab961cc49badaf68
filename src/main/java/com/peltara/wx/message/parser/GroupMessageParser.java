/*
 * Works out where a group message came from and builds its list preview. The other parser
 * operations do nothing here, and decodeContentToDataSet returns null. decodeMessageSource uses
 * the message type to choose which party names the group. decodeContentToString unwraps the sender
 * envelope only when the current account is the receiver.
 */
package com.peltara.wx.message.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;
import com.peltara.wx.message.manager.GroupDBManager;

import java.util.HashMap;

public class GroupMessageParser extends MessageParser{

	@Override
	public MessageItemSource decodeMessageSource(Message msg) {
		MessageItemSource source;
		// For type "1" the group id is in receiver. Any other type reads it from sender, which the
		// base dispatch has already cut at '#'.
		if("1".equals(msg.type)){
			source=GroupDBManager.getManager().queryGroup(msg.receiver);
		}else{
			source=GroupDBManager.getManager().queryGroup(msg.sender);
		}
		return source;
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
	}

	@Override
	public HashMap<String, Object> decodeContentToDataSet(Message msg) {

		return null;
	}

	@Override
	public String decodeContentToString(Message msg) {
		String content;
		// In this case content is a JSON envelope with the text under "content" and a "sender"
		// object. A non-empty remark wins over name, so {"remark":"","name":"Li"} gives "Li:"
		// followed by the preview.
		if(msg.receiver.equals(MobileApplication.self.account)){
			content=JSON.parseObject(msg.content).getString("content");
			JSONObject json_sender=JSON.parseObject(msg.content).getJSONObject("sender");
			String sender;
			if(StringUtils.isEmpty(json_sender.getString("remark"))){
				sender=json_sender.getString("name");
			}else{
				sender=json_sender.getString("remark");
			}
			// The message is changed in place so that getPreviewText sees the inner text rather
			// than the envelope.
			msg.content=content;
			return sender+":"+MessageParserFactory.getPreviewText(msg);
		}else{
			 return MessageParserFactory.getPreviewText(msg);
		}
	}

}
