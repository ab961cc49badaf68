/*
 * Background service that owns the long connection: each start intent names a command under
 * service_action, which is queued on one worker thread and carried out through ConnectorManager.
 * Connecting takes host and port from the intent or, if either is missing, from the values saved
 * in ImClientConfig.
 */
package com.peltara.wx.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.config.Config;
import com.peltara.wx.nio.ConnectorManager;

import org.apache.mina.core.session.IoSession;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与服务端长连接的后台服务：执行ImClient和BootBroadcastReceiver以"service_action"发来的指令，
 * 交给ConnectorManager完成；连接的结果由ConnectorManager和ConnectorHandler广播。
 */
public class ImCommunicateService extends Service {

	private static String tag = ImCommunicateService.class.getSimpleName();

	/**
	 * connect()会阻塞到连接有结果为止，所以指令不在主线程执行；单线程保证指令按到达的顺序执行
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				handleCommand(intent);
			}
		});
		// START_STICKY makes the system recreate the service after the process is killed and call
		// this again with a null intent, which handleCommand turns into connect_init.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Commands already queued still run; no new ones are accepted.
		executor.shutdown();
	}

	private void handleCommand(Intent intent) {
		ConnectorManager manager = ConnectorManager.getInstance(getApplicationContext());
		// 服务被系统重启时intent为null，按初始化连接处理(使用已保存的服务端地址)
		String action = intent == null ? Config.action.connect_init
				: intent.getStringExtra(Config.action.service_action);
		Log.d(tag, "执行指令：" + action);
		if (Config.action.connect_init.equals(action)) {
			String host = intent == null ? null : intent.getStringExtra(Config.cacheData.servier_host);
			int port = intent == null ? 0 : intent.getIntExtra(Config.cacheData.servier_port, 0);
			// A port of 0 means the extra was absent, so a blank host or a zero port makes both
			// values come from the saved settings.
			if (host == null || host.trim().length() == 0 || port == 0) {
				// 开机广播不带地址和端口
				host = ImClientConfig.getString(this, Config.cacheData.servier_host);
				port = ImClientConfig.getInt(this, Config.cacheData.servier_port);
			}
			connect(manager, host, port);
		} else if (Config.action.reconnect.equals(action)) {
			// The session is read before closing so the new connect waits until the old session
			// has closed or connect_time_out has passed.
			IoSession session = manager.getIoSession();
			manager.closeSession();
			if (session != null) {
				session.getCloseFuture().awaitUninterruptibly(Config.connectConfig.connect_time_out);
			}
			connect(manager, ImClientConfig.getString(this, Config.cacheData.servier_host),
					ImClientConfig.getInt(this, Config.cacheData.servier_port));
		} else if (Config.action.disconnect.equals(action)) {
			manager.closeSession();
		} else if (Config.action.destory.equals(action)) {
			manager.destroy();
			stopSelf();
		} else if (Config.action.connect_state.equals(action)) {
			manager.checkConnectState();
		} else if (Config.action.message_send.equals(action)) {
			// intent cannot be null here, because a null intent always maps to connect_init;
			// unknown actions match no branch and do nothing.
			Serializable data = intent.getSerializableExtra(Config.dataKey.send_data);
			if (data != null) {
				manager.send(data);
			}
		}
	}

	private void connect(ConnectorManager manager, String host, int port) {
		// Covers both callers, e.g. nothing saved yet: logs and returns without connecting.
		if (host == null || host.trim().length() == 0 || port == 0) {
			Log.e(tag, "没有服务端地址，不能建立连接");
			return;
		}
		manager.connect(host, port);
	}
}
