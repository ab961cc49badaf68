/*
 * Callbacks around one outgoing message (before sending, on success, on failure), plus network
 * changes.
 */
package com.peltara.wx.api.listener;

import android.net.NetworkInfo;

import com.peltara.wx.messaging.entity.Message;

public interface IOnMessageSendedListener {
	void onNetworkChanged(NetworkInfo networkInfo);
	void onMessageSendBefore(Message message);
	void onMessageSendSuccess(Message message);
	void onMessageSendFailed(Message message);
}
