/*
 * Turns a received message into a status-bar notification. onStartCommand reads the Message stored
 * under "message" and hands it to showNofify. showNofify drops messages that should not be shown,
 * picks a parser by message type to get the sender source and readable text, and posts a
 * notification whose tap opens MainActivity with the sender and type. Every notification uses one
 * fixed id, so each new one replaces the last, and onDestroy removes it.
 */
package com.peltara.wx.message.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.peltara.wx.MainActivity;
import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

public class MessageNotifyService extends Service {
	/**
	 * Set in onCreate and used by showNofify and onDestroy.
	 */
	private NotificationManager notificationMgr;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is handed out.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 取得系统通知的管理者
		notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart a service with a null intent; there is then no message to show.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
        }
		Message message = (Message)intent.getSerializableExtra("message");
		showNofify(message);
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 显示通知消息
	 * @param message 消息对象
	 */
	public void showNofify(Message message) {
		// 跳过动作消息、无需显示的消息，以及未开启提醒的群组消息
        if(message.isActionMessage() || message.isNoNeedShow() || (message.type.equals("2") && !AppConfig.isNoticeWhenGroupMessage(message.sender))){
        	return;
        }
        // The parser is chosen by message type; a type with no parser posts nothing.
        MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(message.type);
        if(messageParser != null){
        	MessageItemSource source = messageParser.decodeMessageSource(message);
        	// A null source means the sender cannot be resolved, so nothing is posted.
        	if (source == null) {
        		return;
        	}
        	// Overwrites the content of the passed message with readable text, which then serves
        	// as ticker, body and custom-view text.
        	message.content = messageParser.decodeContentToString(message);
 		    String titleContent = source.getShowName() + ": " + message.content;
 		    Intent notificationIntent = new Intent(this, MainActivity.class);
 		    // These extras tell MainActivity that the launch came from this service and which
 		    // sender and type it is about.
 		    notificationIntent.putExtra("source", MessageNotifyService.class.getSimpleName());
 		    notificationIntent.putExtra("sender", message.getSender());
 		    notificationIntent.putExtra("type", message.getType());
 		    
 		    // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
 		    // extras, so a tap opens the sender of the latest message.
 		    PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 		    RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.layout_notify_view);
 		    remoteView.setTextViewText(R.id.title, source.getShowName());
 		    remoteView.setTextViewText(R.id.message, message.content);
 		    
 		    NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
 		    // createTime must be a numeric string, since Long.valueOf throws NumberFormatException
 		    // otherwise.
 		    nb.setAutoCancel(true)
 	              .setContent(remoteView)
 	              .setDefaults(Notification.DEFAULT_ALL)
 	              .setWhen(Long.valueOf(message.createTime))
 	              .setSmallIcon(R.drawable.ic_launcher) // 设置状态栏里面的图标（小图标） 
 	              .setTicker(titleContent)
 	              .setContentTitle(source.getShowName())
 	              .setContentText(message.content)
 	              .setDefaults(Notification.DEFAULT_LIGHTS)
 	              .setContentIntent(contentIntent)
                   .setContentInfo("Info");
 		    // The layout resource id serves as the notification id, so a new message replaces the
 		    // shown one instead of stacking.
 		    notificationMgr.notify(R.layout.layout_notify_view, nb.build());
        }
	}
 
	@Override
	public void onDestroy() {
		if (notificationMgr != null) {
			// Removes the posted notification when the service stops.
			notificationMgr.cancel(R.layout.layout_notify_view);
		}
		super.onDestroy();
	}

}
