/*
 * Reports a received message back to the server by posting its mid and receiver to
 * MESSAGE_RECEIVED_URL, except for types beginning with "9".
 */
package com.peltara.wx.common.component.messagesender;

import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;

import java.util.HashMap;

public class MessageReceiptHandler {
	/**
	 * One static map is shared by every call, and each call overwrites the same two keys before
	 * executing.
	 */
	private static HashMap<String, Object> apiParams = new HashMap<String, Object>();

	public static void handleReceipt(String mid, String receiver, String type) {
		// 回执系统消息不送回执
		if (type.startsWith("9")) {
			return;
		}

		apiParams.put("mid", mid);
		apiParams.put("receiver", receiver);
		HttpAPIRequester.execute(apiParams, URLConstant.MESSAGE_RECEIVED_URL);
	}

}
