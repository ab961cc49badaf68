/*
 * Holds the app's single socket connector and its current session, plus a thread pool for
 * connecting and sending. getInstance creates the manager once, and that builds the connector with
 * a logging filter, the message codec and a ConnectorHandler. connect saves the host and port,
 * checks the network, then runs doSynConnect on the pool and waits for it, so the caller blocks
 * until the attempt ends; reconnect replays the saved address. send queues writes on the same pool
 * and broadcasts only failures, while ConnectorHandler broadcasts successes and session events.
 * destroy closes the session, the connector and the pool, and clears the static instance.
 */
package com.peltara.wx.nio;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.config.Config;
import com.peltara.wx.exception.NetWorkDisableException;
import com.peltara.wx.exception.SessionDisableException;
import com.peltara.wx.exception.WriteToClosedSessionException;
import com.peltara.wx.nio.filter.codec.MessageCodecFactory;
import com.peltara.wx.util.NetWorkUtil;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * client连接管理类: 管理Connector的创建和client和服务器连接会话的生命周期
 * 
 */
public class ConnectorManager {
	
	public static String tag=ConnectorManager.class.getSimpleName();
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * 管理器实例
	 */
	public static ConnectorManager connectorManager;
	/**
	 * 服务器主机地址
	 */
	private String serverHost;
	/**
	 * 服务器socket端口
	 */
	private int serverPort;
	/**
	 * 连接服务器对象
	 */
	private NioSocketConnector connector;
	/**
	 * 连接会话
	 */
	private IoSession ioSession;
	
	/**
	 * 连接future
	 */
	private ConnectFuture connectFuture;
	/**
	 * 是否处于请求连接状态
	 */
	private boolean isConnecting=false;
	/**
	 * 缓存连接管理器的上下文
	 */
	private Context context;
	/**
	 * 连接管理器执行异步事务的线程池
	 */
	private ExecutorService executor;
	
	/**
	 * 私有，单例构造器
	 */
	private ConnectorManager(Context context){
		this.context=context;
		// Connection attempts and sends share these three threads, so a blocking connect and up to
		// two sends can run at once. Any further tasks wait in the queue.
		executor=Executors.newFixedThreadPool(3);
		initConnector();
	}
	
	/**
	 * 获得连接管理器实例
	 */
	public static synchronized ConnectorManager getInstance(Context context){
		// Only the Context from the first call is kept; later calls get the existing instance and
		// their Context is ignored. The method is synchronized so that two threads cannot create
		// two managers.
		if(connectorManager==null)
			connectorManager=new ConnectorManager(context);
		return connectorManager;
	}
	
	/**
	 * 初始化连接者
	 */
	private synchronized void initConnector() {
		// The null check means the connector and its filters are built only once, even if
		// initConnector is called again.
		if(connector==null){
			Log.d(tag,"初始化连接管理器");
			connector = new NioSocketConnector();
			//设置连接超时检查时间
			connector.setConnectTimeoutMillis(Config.connectConfig.connect_time_out);
			//空闲时间配置
			connector.getSessionConfig().setBothIdleTime(Config.connectConfig.both_idle_time);
			//保持socket一直连接，发送请求时不在建立新的连接
			connector.getSessionConfig().setKeepAlive(true);
			//添加我们自己的过滤器
			connector.getFilterChain().addLast("logger", new LoggingFilter());
	        // The codec is added after the logger, so incoming bytes reach the logger before they
	        // are decoded and the handler receives decoded objects.
	        connector.getFilterChain().addLast("codec",
	                new ProtocolCodecFilter(new MessageCodecFactory()));
			// 设置事件处理器
			connector.setHandler(new ConnectorHandler(this));
		}
	}
	
	/**
	 * 连接到指定的服务器,并缓存服务器连接的host和port
	 * @param serverHost
	 * @param serverPort
	 */
	public void connect(final String serverHost,final int serverPort) {
		Log.d(tag,"开始建立连接： " +"connect to /"+serverHost + ":" + serverPort);
		//保存服务器连接的host和port
		this.serverHost=serverHost;
		this.serverPort=serverPort;
		
		// The host and port were saved above, so after a failure here reconnect can retry the same
		// address once the network is back.
		if(!NetWorkUtil.netWorkAvailable(context)){
			Log.d(tag,"网络不可用,连接建立失败");
			Intent intent=new Intent();
			intent.setAction("com.peltara.wx.CONNECT_FAILED");
			intent.setPackage(context.getPackageName());
			intent.putExtra(Config.dataKey.exception, new NetWorkDisableException());
			context.sendBroadcast(intent);
			return;
		}
	    //已经处于连接请求中了，就不再发送连接请求了
		if(isConnecting) return;
		// The attempt runs on the pool, but future.get blocks until it finishes, so connect
		// returns only after doSynConnect has either set ioSession or broadcast CONNECT_FAILED.
		Future<?> future=executor.submit(new Runnable() {
			@Override
			public void run() {
				doSynConnect(serverHost,serverPort);
			}
		});
		try {
			future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新连接
	 */
	public void reconnect(){
		// reconnect does nothing until connect has been given a non-blank host and a non-zero
		// port. For example, after connect("h", 0) it is a no-op.
		if(!(StringUtils.isBlank(serverHost) 
				|| serverPort==0)){
			connect(serverHost,serverPort);
		}
	}
	
	/**
	 * 真正发送连接请求的方法(同步请求)
	 * @param serverHost
	 * @param serverPort
	 */
	private synchronized void doSynConnect(String serverHost,
			int serverPort) {
		// isConnecting is set before the isConnected check and cleared in finally, so it resets
		// even on the early return or on an exception.
		try {
			//设置正在连接服务器状态
			isConnecting=true;
			//已经连接上了就不再请求连接了
			if(isConnected()) return;
			//发起连接请求并阻塞等待连接请求结果
			InetSocketAddress remoteSocketAddress=new InetSocketAddress(serverHost, serverPort);
			// If the attempt fails or times out, getSession below throws, the catch turns that
			// into a CONNECT_FAILED broadcast, and ioSession keeps its previous value.
			connectFuture=connector.connect(remoteSocketAddress);
			//连接建立成功后会触发ConnectorHandler的sessionCreated事件
			connectFuture.awaitUninterruptibly();
			ioSession=connectFuture.getSession();
			Log.d(tag,"连接建立成功: "+ "connect to " + remoteSocketAddress.toString());
		} catch (Exception e) {
			//发送连接异常的广播
			Intent intent=new Intent();
	 		intent.setAction("com.peltara.wx.CONNECT_FAILED");
	 		intent.setPackage(context.getPackageName());
	 		intent.putExtra(Config.dataKey.exception, e);
			context.sendBroadcast(intent);
			//记录日志
			log.error("连接服务器失败 : connect to /"+serverHost+":"+serverPort);
		}finally{
			isConnecting=false;
		}
	}

	/**
	 * 判断当前连接是否已连接状态
	 */
	public boolean isConnected(){
		// Reports false when no session exists yet or the connector is null.
		boolean isConnected=false;
		if(ioSession!=null && connector!=null)
			isConnected=ioSession.isConnected();
		Log.d(tag,"连接是否已连接："+isConnected);
		return isConnected;
	}
	
	/**
	 * 客户端给服务器发送消息
	 * @param data
	 */
	public void send(final Serializable data) {
		// The write runs on the pool, so send returns immediately. The caller learns of failure
		// only through the MESSAGE_SEND_FAILED broadcast.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.getData().putSerializable("body", data);
				Log.d(tag,"开始发送数据："+data);
				
				Exception exception = null;
				if(isConnected()){
		        	Log.d(tag,"正在发送数据...");
		        	WriteFuture wf=ioSession.write(data);
		        	boolean isWriterIdle=ioSession.isWriterIdle();
		        	boolean isWriteSuspended=ioSession.isWriteSuspended();
		        	Log.d(tag, "isWriterIdle=" + isWriterIdle);
		        	Log.d(tag, "isWriteSuspended=" + isWriteSuspended);
		        	
					// A write that is not done after 5 seconds is treated as failed here and
					// reported as SessionDisableException.
					wf.awaitUninterruptibly(5L, TimeUnit.SECONDS);
					if(!wf.isWritten())
						exception=new SessionDisableException();
				}
				else{
					// With no connected session nothing is written, and the data is reported as
					// failed with WriteToClosedSessionException.
					exception=new WriteToClosedSessionException();
				}
				
				//没有发送成功，做相关记录
				if(exception!=null){
					//发送数据发生异常，发送失败的广播
					Log.d(tag,"发送数据发生异常："+exception);
					Intent intent=new Intent();
			 		intent.setAction("com.peltara.wx.MESSAGE_SEND_FAILED");
			 		intent.setPackage(context.getPackageName());
			 		intent.putExtra(Config.dataKey.exception, exception);
			 		// The unsent data is returned under the same "SentBody" key that the success
			 		// broadcast uses.
			 		intent.putExtra("SentBody", data);
					context.sendBroadcast(intent);
				}
			}
		});
	}

	/**
	 * 删除连接管理器实例，关闭所有连接会话
	 */
	public void destroy() {
		// destroy acts on the static instance rather than on this. close(false) lets queued writes
		// flush before the session closes.
		if (connectorManager!=null && connectorManager.ioSession != null) {
			connectorManager.ioSession.close(false);
			connectorManager.ioSession.removeAttribute("account");
		}
		if (connectorManager!=null && connectorManager.connector != null
				&& connectorManager.connector.isDisposed() == false) {
			connectorManager.connector.dispose();
		}
		if (connectorManager!=null && connectorManager.executor != null) {
			connectorManager.executor.shutdown();
		}
		// With the static field cleared, the next getInstance builds a fresh manager with a new
		// connector and a new pool.
		connectorManager = null;
	}

	/**
	 * 关闭连接会话
	 */
	public void closeSession(){
		// Only the session is closed; the connector and the pool remain, so connect can be called
		// again afterwards.
		if(ioSession!=null) ioSession.close(false);
	}
	
	/**
	 * 检查连接状态，将连接状态广播给IM应用
	 */
	public void checkConnectState(){
		Intent intent=new Intent();
 		intent.setAction("com.peltara.wx.CONNECT_STATUS");
 		intent.setPackage(context.getPackageName());
 		// The state is sampled at the moment of broadcast through isConnected, which also logs it.
 		intent.putExtra(Config.dataKey.connect_state, isConnected());
		context.sendBroadcast(intent);
	}

	//----------------------------set/get方法----------------------------

	public NioSocketConnector getConnector() {
		return connector;
	}

	public void setConnector(NioSocketConnector connector) {
		this.connector = connector;
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	/**
	 * Replacing the session also changes which session ConnectorHandler.sessionClosed treats as
	 * current, and which one send and isConnected use.
	 */
	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public ConnectFuture getConnectFuture() {
		return connectFuture;
	}

	public void setConnectFuture(ConnectFuture connectFuture) {
		this.connectFuture = connectFuture;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public ExecutorService getExecutor() {
		return executor;
	}
	/**
	 * Both connect and send submit their work to this executor.
	 */
	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}
}
