/*
 * Pauses the IM client for the application, then opens LoginAlertActivity; FLAG_ACTIVITY_NEW_TASK
 * is added because the given context may not be an activity.
 */
package com.peltara.wx.message.handler;

import android.content.Context;
import android.content.Intent;

import com.peltara.wx.LoginAlertActivity;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.Message;

/**
 * 其他设备登录此账号，该设备被迫下线
 * 
 */
public class TypeForkOfflineMessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		ImClient.pasue(MobileApplication.getInstance());
		Intent intent = new Intent(context, LoginAlertActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
