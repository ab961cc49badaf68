/*
 * Base class for the per-type parsers, which show a message in a list item, pack its content into
 * JSON, unpack it and produce preview text. By default decodeContentToDataSet returns the content
 * parsed as a JSON object. decodeMessageSource sends a message to a user parser, a group parser or
 * a system source based on one character of its type string.
 */
package com.peltara.wx.message.parser;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.entity.SystemMsg;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public abstract class MessageParser {
	/**
	 * 用于在ListView的ItemView中显示消息内容，它将负责所有元素的设置，外部调用该方法即可显示标准的消息ItemView 如果要自定义消息布局格式，重写该方法即可
	 * 
	 * @param holder
	 *            任何消息内容都有一些通用的View：头像、姓名、发送时间，这些View将通过该参数传入
	 * @param message
	 *            要显示的消息对象
	 */
	public abstract void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
			Message message);

	/**
	 * 将消息中的内容部分进行包装，最终构建出完整的消息格式的Json存储到消息的content中
	 * 
	 * @param outputDateSet
	 *            消息的数据(即被传送的消息对象，不包括信息对象本身的属性，例如：发送人、发送时间、消息表述等用户填写的信息)
	 */
	public abstract void encodeContentToJson(
			HashMap<String, Object> outputDateSet);

	/**
	 * 从存储的Json内容中将应用数据抽出，一般用于生成待操作的数据对象
	 * 
	 * @param msg
	 * @return 应用数据对象，默认为解析后的Json对象
	 */
	public Object decodeContentToDataSet(Message msg) {
		return JSON.parseObject(msg.content);
	};

	/**
	 * 用于将消息内容转换为TextView上要设置的文本
	 * 
	 * @param msg
	 * @return TextView上最终要显示的文本
	 */
	public abstract String decodeContentToString(Message msg);

	/**
	 * 该方法根据消息类型调用各自的 {@link MessageParser#decodeMessageSource}
	 * 
	 * @return 消息来源的数据对象，可能是好友，可能是群，也可能是系统消息
	 */
	public MessageItemSource decodeMessageSource(Message message) {
		String strType = message.getType();
		// A type of three characters or fewer keeps the empty subType and ends in SystemMsg. For a
		// four-character type such as "1203", the third character, "0", is taken.
		String subType = "";
		if (strType.length() > 3) {
			subType = strType.substring(2, 3);
		}
		// 裁剪message.getSender()的sender头部，传递到各消息解析器中
		String sender = message.getSender().substring(
				message.sender.indexOf("#") + 1);
		message.setSender(sender);
		if ("0".equals(subType)) {
			// 如果是点对点消息
			return new UserMessageParser().decodeMessageSource(message);
		} else if ("2".equals(subType)) {
			// 群消息
			return new GroupMessageParser().decodeMessageSource(message);
		} else {
			// Any subType other than "0" or "2", including the empty one, gives a system source
			// built from the full type.
			return new SystemMsg(message.type);
		}
	}

}
