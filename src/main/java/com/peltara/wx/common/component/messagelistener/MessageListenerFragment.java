package com.peltara.wx.common.component.messagelistener;

import android.app.Activity;
import android.net.NetworkInfo;

import com.peltara.wx.api.listener.IOnMessageReceivedListener;
import com.peltara.wx.api.listener.ImMessageReceivedListenerManager;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;

/**
 * Base fragment that stays registered with ImMessageReceivedListenerManager from onAttach to
 * onDestroy. The message callbacks below are empty, so subclasses override only the ones they
 * need.
 */
public abstract class MessageListenerFragment extends BaseFragment implements
		IOnMessageReceivedListener {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ImMessageReceivedListenerManager.registerMessageListener(activity, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ImMessageReceivedListenerManager.removeMessageListener(this);
	}

	public void onReplyReceived(ReplyBody replybody) {
	}

	public void onMessageReceived(Message message) {
	}

	public void onConnectionState(boolean flag) {
	}

	public void onNetworkChanged(NetworkInfo networkinfo) {
	}
}
