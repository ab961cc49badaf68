/*
 * Broadcast receiver that turns service actions and system connectivity changes into callbacks and
 * drives reconnection through ImClient. Closed connections and uncaught exceptions call start at
 * once if the network is up. Failed connections schedule a delayed start on connectionHandler.
 * Losing the network pauses the client and regaining it resumes and restarts it, and a send
 * failure on a closed or disabled session triggers a restart. Subclasses must supply
 * onMessageReceived, onReplyReceived, onNetworkChanged and onConnectionState.
 */
package com.peltara.wx.api.listener;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.config.Config;
import com.peltara.wx.exception.SessionDisableException;
import com.peltara.wx.exception.WriteToClosedSessionException;
import com.peltara.wx.messaging.entity.ReplyBody;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.util.NetWorkUtil;

import java.util.List;

public abstract class ImMessageBroadcastReceiverListener extends BroadcastReceiver implements IOnMessageReceivedListener {

	protected String tag=this.getClass().getSimpleName();
	
	/**
	 * This field is overwritten on every onReceive, and the handler and private callbacks use the
	 * most recent context.
	 */
	public Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
				
		String action = intent.getAction();
		Log.d(tag, "接受到广播消息："+action);
		
		// Unlisted actions are ignored. If an extra is absent, getSerializableExtra returns null
		// and the callback receives null.
		switch (action) {
		case "com.peltara.wx.MESSAGE_RECEIVED":
			com.peltara.wx.messaging.entity.Message message = (com.peltara.wx.messaging.entity.Message) intent.getSerializableExtra("message");   
			filterMessage(message);

			break;
		case "com.peltara.wx.REPLY_RECEIVED":
			ReplyBody replyBody = (ReplyBody) intent.getSerializableExtra("replyBody");
			
			onReplyReceived(replyBody);
			
			break;
		case "com.peltara.wx.CAUGHT_EXCEPTION":
			Exception exception = (Exception) intent .getSerializableExtra(Config.dataKey.exception);
			
			onUncaughtException(exception);
			
			break;
		case "com.peltara.wx.CONNECT_FAILED":
			exception = (Exception) intent.getSerializableExtra(Config.dataKey.exception);
			
			onConnectionFailed(exception);
			
			break;
		case "com.peltara.wx.CONNECT_SUCCESS":
			
			onConnectionSucceed();
			
			break;
		case "com.peltara.wx.CONNECT_STATUS":
			boolean state=intent.getBooleanExtra(Config.dataKey.connect_state, false);
			
			onConnectionState(state);
			
			break;
		case "com.peltara.wx.MESSAGE_SEND_SUCCESS":
			SentBody sentBody = (SentBody) intent.getSerializableExtra("SentBody");
			
			onSendSucceed(sentBody);
			
			break;
		case "com.peltara.wx.MESSAGE_SEND_FAILED":
			exception = (Exception) intent.getSerializableExtra(Config.dataKey.exception);
			sentBody = (SentBody) intent.getSerializableExtra("SentBody");
			
			onSendFailed(exception,sentBody);
			
			break;
		// The network info is read again through NetWorkUtil rather than taken from the
		// broadcast's extras.
		case ConnectivityManager.CONNECTIVITY_ACTION:
			NetworkInfo networkInfo=NetWorkUtil.getNetworkInfo(context);
			
			onDevicesNetworkChanged(networkInfo);
			
			break;
		case "com.peltara.wx.CONNECT_CLOSED":
			
			onConnectionClosed();
			
			break;
		default:
			break;
		}
		
	}
	
	private void onConnectionClosed() {
		Log.e(tag, "网络连接关闭");

		// The client reconnects here only when the network is available; otherwise the
		// network-change path restarts it later.
		if (NetWorkUtil.netWorkAvailable(context)) {
			Log.e(tag, "重新建立网络连接...");
			
			ImClient.start(context);
		}
	}

	
	protected boolean isInBackground(Context context) {

        // Returns false only when the top activity of the most recent task belongs to this
        // package. An empty task list counts as background.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            // 应用程序位于堆栈的顶层
            if (context.getPackageName().equals(
                    tasksInfo.get(0).topActivity.getPackageName())) {
                return false;
            }
        }
        return true;
    }

	protected void onConnectionFailed(Exception exception) {
		Log.e(tag, "建立网络连接失败，失败信息："+exception.getMessage());
		
		// Each failure queues another "what 0" message, delayed by
		// Config.connectConfig.retry_connect_time milliseconds. Nothing here cancels pending
		// retries.
		if (NetWorkUtil.netWorkAvailable(context)) {
			Log.e(tag, "30秒后重新建立网络连接...");
			
			Message msg=this.connectionHandler.obtainMessage(0);
			
			this.connectionHandler.sendMessageDelayed(msg, Config.connectConfig.retry_connect_time);
		}
	}
	
	protected void onConnectionSucceed() {
		Log.d(tag, "服务器连接成功");
	}
	
	/**
	 * The handler is created with the no-argument constructor, so it runs on the looper of the
	 * thread that builds the receiver. "what 0" calls the one-argument start, which does nothing
	 * while the client is paused or destroyed. "what 1" sends the SentBody stored under "data".
	 */
	private Handler connectionHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				ImClient.start(context);
				
				break;
			case 1:
				SentBody sentBody=(SentBody) msg.getData().getSerializable("data");
				
				ImClient.sendRequest(context, sentBody);
				
				break;
			default:
				
				break;
			}
			
		}
	};
	
	private void onUncaughtException(Throwable exception) {
		Log.e(tag, "发生未知异常：" + android.util.Log.getStackTraceString(exception));
		
		if (NetWorkUtil.netWorkAvailable(context)) {
			Log.e(tag, "重新建立网络连接...");
			
			ImClient.start(context);
		}
	}

	private void onDevicesNetworkChanged(NetworkInfo networkInfo) {
		Log.d(tag, "网络状态发生变化，网络信息："+(networkInfo==null?"":networkInfo.toString()));
		
		onNetworkChanged(networkInfo);
		
		// A null NetworkInfo means there is no connection, and pausing makes ImClient refuse sends
		// and binds. Any non-null info clears the flags and sends RECONNECT, even when the same
		// network is still up.
		if (networkInfo != null) {
			Log.d(tag, "网络连接可用，重新建立后台连接...");
			
			ImClient.resume(context);
			ImClient.restart(context);
		}else{
			Log.d(tag, "网络连接不可用，暂停与后台交互，当网络可用时，自动重连！");
			
			ImClient.pasue(context);
		}

	}
	
	private void filterMessage(com.peltara.wx.messaging.entity.Message message) {
		if(Config.message.TYPE_OFFLINE.equals(message.getType())){
			
		}
		
		onMessageReceived(message);
	}

	private void onSendFailed(Exception exception,SentBody body) {
		// Only these two session exceptions trigger a restart. Any other failure is printed and
		// the body is not resent.
		if (exception instanceof WriteToClosedSessionException || exception instanceof SessionDisableException) {
			Log.d(tag, "发送信息异常，当前网络连接IoSession已关闭或不可用，重新建立连接，异常信息为：" + exception.toString());
			
			ImClient.restart(context);
		} else {
			exception.printStackTrace();
		}

		NetWorkUtil.netWorkAvailable(context);
	}
	
	private void onSendSucceed(SentBody body) {
		Log.d(tag, "消息发送成功");
		
	}
	
	/*
	 * 接收到消息体消息
	 */
	@Override
	public abstract void onMessageReceived(
			com.peltara.wx.messaging.entity.Message message);

	/*
	 * 接收到请求应答消息
	 */
	@Override
	public abstract void onReplyReceived(ReplyBody replyBody);
	
	@Override
	public abstract void onNetworkChanged(NetworkInfo networkInfo);
	
}
