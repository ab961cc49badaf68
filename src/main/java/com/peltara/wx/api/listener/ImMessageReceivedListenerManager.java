/*
 * Static registry of message listeners: screens add and remove themselves, and the receiver walks
 * the list from getMessageListeners to notify each one in order.
 */
package com.peltara.wx.api.listener;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息监听器登记表：界面在这里登记，WxImMessageReceiver收到消息、应答和网络变化时依次通知它们
 */
public class ImMessageReceivedListenerManager {

	/**
	 * Copy-on-write, so the list can be iterated while a listener is added or removed without a
	 * ConcurrentModificationException.
	 */
	private static List<IOnMessageReceivedListener> messageListeners = new CopyOnWriteArrayList<IOnMessageReceivedListener>();

	/**
	 * 登记监听器，已登记的不重复登记
	 */
	public static void registerMessageListener(Context context, IOnMessageReceivedListener listener) {
		if (!messageListeners.contains(listener)) {
			messageListeners.add(listener);
		}
	}

	public static void removeMessageListener(IOnMessageReceivedListener listener) {
		messageListeners.remove(listener);
	}

	public static List<IOnMessageReceivedListener> getMessageListeners() {
		return messageListeners;
	}
}
