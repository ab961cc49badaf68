/*
 * Callbacks for incoming traffic: network changes, connection state, pushed messages and replies
 * to requests.
 */
package com.peltara.wx.api.listener;

import android.net.NetworkInfo;

import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;

public interface IOnMessageReceivedListener {
	void onNetworkChanged(NetworkInfo networkInfo);
	void onConnectionState(boolean connected);
	void onMessageReceived(Message message);
	void onReplyReceived(ReplyBody replyBody);
}
