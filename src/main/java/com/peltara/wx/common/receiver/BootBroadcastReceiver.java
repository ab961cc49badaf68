/*
 * On a boot-completed broadcast, starts ImCommunicateService with the service_action extra set to
 * the connect-init action.
 */
package com.peltara.wx.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.service.ImCommunicateService;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "BootBroadcastReceiver";
	private static final String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Boot completed, starting ImCommunicateService...");
		// The log line above runs for every broadcast delivered here; only the boot-completed
		// action goes on to start the service.
		if (intent.getAction().equals(ACTION)) {
			Intent serviceIntent = new Intent(context, ImCommunicateService.class);
			serviceIntent.putExtra("service_action", "com.peltara.wx.CONNECT_INIT");
			context.startService(serviceIntent);
		}
	}

}
