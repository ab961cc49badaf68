/*
 * Maps a message type to a MessageParser instance and builds list preview text. The type-to-class
 * mapping is read from parsers.properties, found next to this class, when the single factory is
 * first built, so getFactory must run before getMessageParser is used. Parsers are created by
 * reflection once per type and kept in a static map shared by all callers.
 */
package com.peltara.wx.message.parser;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MessageParserFactory {
	static MessageParserFactory factory;
	public static String tag="MessageParserFactory";
	private MessageParserFactory() {
		try (InputStream in = MessageParserFactory.class.getResourceAsStream("parsers.properties")) {
			properties.load(in);
		} catch (IOException e) {
			Log.e(tag,"加载消息解析器配置文件异常：");
			e.printStackTrace();
		}
	}

	static HashMap<String, MessageParser> parsers = new HashMap<>();
	static Properties properties = new Properties();

	public static MessageParserFactory getFactory() {
		if (factory == null) {
			factory = new MessageParserFactory();
		}
		return factory;
	}

	public MessageParser getMessageParser(String msgType) {
			// If a type has no mapping, or its class cannot be loaded or created, the error is
			// logged and nothing is cached. Null is returned, and the lookup is tried again on the
			// next call.
			if(parsers.get(msgType)==null){
			try {
				parsers.put(msgType, (MessageParser) Class.forName(
						properties.getProperty(msgType)).newInstance());
			} catch (Exception e) {
				Log.e(tag,"获取消息解析器时发生异常,消息类型："+msgType);
				e.printStackTrace();
			}
		}
		return parsers.get(msgType);
	}
	/**
	 * 
	 * @return 消息的预览文本，文件类消息显示为类型标记，文本消息显示为内容，一般在list的item中使用
	 */
	public static String getPreviewText(Message message){
		String text="";
		// The fileType values 1 to 4 each give a fixed bracketed tag instead of the content.
		if("1".equals(message.fileType)){
			text="[图片]";
		}else if("3".equals(message.fileType)){
			text="[文件]";
		}else if("2".equals(message.fileType)){
			text="[语音]";
		}else if("4".equals(message.fileType)){
			text="[地图]";
		}else if(!StringUtils.isEmpty(message.fileType)&&!"0".equals(message.fileType)){
			
		}else if (message.sender.equals(MobileApplication.self.account))
				 {
					text="我说:"+message.content;
				} else {
					text=message.content;
				}
		return text;
	}
}
