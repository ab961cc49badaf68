/*
 * Accepts a message of its type and takes no action on it.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.peltara.wx.entity.Message;

public class Type800MessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
	}

}
