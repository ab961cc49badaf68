/*
 * Handles events from the IM client connection. Each incoming message is acknowledged, handed to
 * the message handler factory, converted to the app's Message, and stored as either a notice or a
 * chat message. It is then passed to every registered listener, and may start the notification
 * service. Network changes and reply bodies are only forwarded to the same listeners. A successful
 * connection binds the current account.
 */
package com.peltara.wx.common.receiver;

import android.content.Intent;
import android.net.NetworkInfo;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.api.listener.IOnMessageReceivedListener;
import com.peltara.wx.api.listener.ImMessageBroadcastReceiverListener;
import com.peltara.wx.api.listener.ImMessageReceivedListenerManager;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.component.messagesender.MessageReceiptHandler;
import com.peltara.wx.common.util.MessageUtil;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.message.handler.MessageHandlerFactory;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.message.manager.NoticeDBManager;
import com.peltara.wx.message.service.MessageNotifyService;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;

public final class WxImMessageReceiver extends ImMessageBroadcastReceiverListener {

	@Override
	public void onConnectionState(boolean online) {
	}

	/**
	 * The receipt is sent before any handling or storage, so the sender is acknowledged even if a
	 * later step throws.
	 */
	@Override
	public void onMessageReceived(Message message) {
		//发送消息接收回执
		MessageReceiptHandler.handleReceipt(message.getMid(), message.getReceiver(), message.getType());
		//处理消息
		MessageHandlerFactory.getFactory().handle(context, message);
		//转换消息
		com.peltara.wx.entity.Message appMessage = MessageUtil.transform(message);
		// A type starting with "8" is stored only in the notice table, but it still goes on to
		// listener dispatch and the notification check below.
		if (appMessage.type.startsWith("8")){//公告类消息
			//只需入库
			NoticeDBManager.getManager().saveNotice(MessageUtil.transformNotice(message));
		}else{//会话类消息
			// The hidden status "4" is set before the type-42 check and the save, so a stored
			// message keeps it.
			if (appMessage.isNoNeedShow()) {
				appMessage.status = "4";
			}
			// This early return also skips listener dispatch and notification, not only the save.
			if (message.getType().startsWith("42")) {
				//会话类状态消息，已处理，无须入库
				return;
			}
			//保存消息
			MessageDBManager.getManager().saveMessage(appMessage);
			
			// Only type exactly "0" from a sender missing from the local friend table adds a
			// friend: it is saved locally first, then reloaded from the server.
			if ("0".equals(message.getType())
					&& FriendDBManager.getManager().queryFriend(message.getSender()) == null) {//添加好友
				FriendDBManager.getManager().saveFriend(MessageUtil.transformFriend(message));
				ContactsManager.getInstance().loadFriendsFromServer(message.getSender());
			}
		}
		
		// The count is taken once, while the list itself is fetched again on each pass.
		int size = ImMessageReceivedListenerManager.getMessageListeners().size();
		for(int index = 0; index < size; index++){
			IOnMessageReceivedListener listener = ImMessageReceivedListenerManager.getMessageListeners().get(index);
			Log.i(this.getClass().getSimpleName(),
					"########################" + listener.getClass().getName() + ".onMessageReceived################");
			listener.onMessageReceived(message);
		}
		
		// Example: while chatting with account A in the foreground, a message from A raises no
		// notification, and one from B does.
		if (isInBackground(context) || MobileApplication.currentChatAccount == null 
				|| !message.getSender().equals(MobileApplication.currentChatAccount)) {
			//提醒
			Intent i = new Intent(context, MessageNotifyService.class);
			// The converted app message is passed on, not the raw one.
			i.putExtra("message", appMessage);
			context.startService(i);
		}
		
	}
	
	@Override
	public void onNetworkChanged(NetworkInfo networkInfo) {
		for (int i = 0; i < ImMessageReceivedListenerManager.getMessageListeners().size(); i++) {
			ImMessageReceivedListenerManager.getMessageListeners().get(i).onNetworkChanged(networkInfo); 
		}
	}
	
	@Override
	public void onReplyReceived(ReplyBody body) {
		for (int i = 0; i < ImMessageReceivedListenerManager.getMessageListeners().size(); i++) {
			ImMessageReceivedListenerManager.getMessageListeners().get(i).onReplyReceived(body); 
		}
	}

	/**
	 * The base class runs its own handling first, then the account is bound to the new connection.
	 */
	@Override
	protected void onConnectionSucceed() {
		super.onConnectionSucceed();
		ImClient.bindAccount(MobileApplication.getInstance());
	}

}
