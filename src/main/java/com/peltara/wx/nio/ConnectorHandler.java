/*
 * Turns the network events of the connection owned by ConnectorManager into broadcasts limited to
 * this app's package, so the rest of the app follows connection state and traffic through
 * broadcast receivers. Each callback builds an Intent with a fixed action, sets the package from
 * the manager's Context, adds payload extras where there are any, and sends it. An idle session is
 * the one exception: it sends a heartbeat through ConnectorManager.send instead of broadcasting.
 * The handler keeps no state beyond the manager reference.
 */
package com.peltara.wx.nio;

import android.content.Intent;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.config.Config;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;
import com.peltara.wx.messaging.entity.SentBody;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务器连接触发的各种事件消息
 */
public class ConnectorHandler extends IoHandlerAdapter {

	public static String tag=ConnectorHandler.class.getSimpleName();
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * The manager supplies three things: the Context used for every broadcast, the current session
	 * that sessionClosed compares against, and the asynchronous send path used for heartbeats.
	 */
	private  ConnectorManager connectorManager;

	public ConnectorHandler(ConnectorManager connectorManager) {
		super();
		this.connectorManager = connectorManager;
	}
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.d(tag,"******************连接服务器成功: to " + session.getRemoteAddress());
		Intent intent=new Intent();
		intent.setAction("com.peltara.wx.CONNECT_SUCCESS");
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(connectorManager.getContext().getPackageName());
		connectorManager.getContext().sendBroadcast(intent);
	}
	
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.d(tag,"******************与服务器连接打开: to " + session.getRemoteAddress());
		// Applies the configured idle time to this session, so sessionIdle fires once both reading
		// and writing have been quiet for that long.
		session.getConfig().setBothIdleTime(Config.connectConfig.both_idle_time);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d(tag,"******************与连接服务器断开: to " + session.getRemoteAddress());
		
		// Ids are compared so that closing a session that is no longer the manager's current one
		// does not report the live connection as closed.
		if(connectorManager.getIoSession().getId()==session.getId()){
			Intent intent=new Intent();
			intent.setAction("com.peltara.wx.CONNECT_CLOSED");
			intent.setPackage(connectorManager.getContext().getPackageName());
			connectorManager.getContext().sendBroadcast(intent);
		}
	}
	
	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Log.d(tag,"******************与服务器连接空闲: to " + session.getRemoteAddress());
		// The heartbeat carries only its key. send queues the write and returns at once, so a
		// failed heartbeat shows up later as a MESSAGE_SEND_FAILED broadcast from the manager.
		SentBody sendBody=new SentBody();
		sendBody.setKey(Config.RequestKey.client_heartbeat);
		connectorManager.send(sendBody);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		Log.d(tag,"******************与服务器交互发生异常: to " + session.getRemoteAddress()+" 异常信息：");
		cause.printStackTrace(); 
		
		Intent intent=new Intent();
 		intent.setAction("com.peltara.wx.CAUGHT_EXCEPTION");
 		intent.setPackage(connectorManager.getContext().getPackageName());
 		// Throwable is Serializable, so the cause itself can travel as an extra.
 		intent.putExtra(Config.dataKey.exception, cause);
		connectorManager.getContext().sendBroadcast(intent);
	}
	
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		Log.d(tag,"******************收到服务器数据: to " + session.getRemoteAddress()
				+" 数据："+message.toString());
		Log.d(tag,message.getClass().getName());
		//若是消息对象，将消息内容广播给上层
		if(message instanceof Message){
			Intent intent=new Intent();
			intent.setAction("com.peltara.wx.MESSAGE_RECEIVED");
			intent.setPackage(connectorManager.getContext().getPackageName());
			intent.putExtra("message", (Message)message);
			connectorManager.getContext().sendBroadcast(intent);
		}
		
		if(message instanceof ReplyBody){
			Intent intent=new Intent();
			intent.setAction("com.peltara.wx.REPLY_RECEIVED");
			intent.setPackage(connectorManager.getContext().getPackageName());
			intent.putExtra("replyBody", (ReplyBody)message);
			connectorManager.getContext().sendBroadcast(intent);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Log.d(tag,"******************向服务器发送数据成功: to " + session.getRemoteAddress());
		//发送成功广播
		Intent intent=new Intent();
		intent.setAction("com.peltara.wx.MESSAGE_SEND_SUCCESS");
		intent.setPackage(connectorManager.getContext().getPackageName());
		// This runs after every completed write on the session, including heartbeats from
		// sessionIdle, so receivers see those too.
		intent.putExtra("SentBody", (SentBody)message);
		connectorManager.getContext().sendBroadcast(intent);
	}
}
