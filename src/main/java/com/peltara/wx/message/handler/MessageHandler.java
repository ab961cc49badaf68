/*
 * Contract that each message-type handler implements to act on one local Message.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Message;

public interface MessageHandler {

	/*
	 * 处理消息
	 */
	public void handle(Context context, Message message);
}
