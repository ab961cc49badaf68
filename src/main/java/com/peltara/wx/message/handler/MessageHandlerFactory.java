package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.messaging.entity.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Maps a message type to the handler class named in handler.properties beside this class, keeping
 * one instance per type.
 */
public class MessageHandlerFactory {

	static MessageHandlerFactory factory;

	Properties properties;

	HashMap<String, MessageHandler> parsers = new HashMap<String, MessageHandler>();

	private MessageHandlerFactory() {
		properties = new Properties();
		InputStream in = MessageHandlerFactory.class
				.getResourceAsStream("handler.properties");
		try {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Lazily created and not synchronized.
	 */
	public static MessageHandlerFactory getFactory() {
		if (factory == null) {
			factory = new MessageHandlerFactory();
		}
		return factory;
	}

	public void handle(Context context, Message msg) {
		// A type with no handler yields null, and the message is dropped.
		MessageHandler handler = getMessageHandler(msg.getType());
		if (handler != null) {
			handler.handle(context, MessageUtil.transform(msg));
		}
	}

	public MessageHandler getMessageHandler(String type) {
		// A type with no entry is not looked up. If its class fails to load, nothing is cached,
		// and the lookup is tried again on every call.
		if (parsers.get(type) == null && properties.getProperty(type) != null) {
			try {
				parsers.put(type, (MessageHandler) Class
						.forName(properties.getProperty(type)).newInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parsers.get(type);
	}
}
