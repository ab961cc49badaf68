/*
 * Runs ImCommunicateService under Robolectric against the server's IM port, with the test playing
 * the host's part. ImClient calls only queue start intents, and runStartedServices hands each one
 * to the single service's onStartCommand. A receiver registered in setUp collects the four service
 * actions. awaitBroadcast pumps the main looper and takes the first collected intent of the wanted
 * action. Accounts are registered and messages sent over HTTP, so a message can be made before or
 * after the receiver binds.
 */
package com.peltara.wx.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.config.Config;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.nio.ConnectorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import com.peltara.wx.host.AppTestBase;

/**
 * The IM client core against the stand-in server: ImCommunicateService connects and binds as ImClient starts
 * it, and messages sent with sendMessage.do reach the client as MESSAGE_RECEIVED broadcasts.
 */
public class ImCommunicateServiceTest extends AppTestBase {

	private Application app;
	/**
	 * Created once per test; its one service instance receives every delivered start intent, so
	 * all requests of a test share it.
	 */
	private ServiceController<ImCommunicateService> controller;
	/**
	 * Filled by the receiver on the main looper and drained by awaitBroadcast, which removes each
	 * intent it returns, so a later wait for the same action sees only a newer broadcast.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	/**
	 * Incremented for each delivered intent, so each onStartCommand call gets its own start id,
	 * starting at 1.
	 */
	private int startId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildService(ImCommunicateService.class).create();
		IntentFilter filter = new IntentFilter(Config.action.connect_success);
		filter.addAction(Config.action.reply_received);
		filter.addAction(Config.action.message_received);
		filter.addAction(Config.action.message_send_success);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() throws Exception {
		// The request ImClient makes here reaches the service like every other ImClient call,
		// through runStartedServices, before the controller destroys the service.
		ImClient.destory(app);
		runStartedServices();
		controller.destroy();
		// Waits for the static connector to become null, at most 100 × 50 ms = 5 seconds, so the
		// next test does not meet the old connection; if it never clears, the loop just ends.
		for (int i = 0; i < 100 && ConnectorManager.connectorManager != null; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void bindsWithCode200AndReceivesAMessageSentToIt() throws Exception {
		register("30000001");
		register("30000002");
		connectAndBind("30000001");

		// sendMessage.do answers ret "200"; the message then reaches the bound receiver as a
		// broadcast carrying a Message under the extra "message".
		assertEquals("200", sendMessage("30000002", "30000001", "今晚七点见"));

		Message message = (Message) awaitBroadcast(Config.action.message_received).getSerializableExtra("message");
		assertEquals("30000002", message.getSender());
		assertEquals("今晚七点见", message.getContent());
	}

	@Test
	public void messageSentWhileOfflineArrivesAfterGetOfflineMessage() throws Exception {
		register("30000003");
		register("30000004");
		// Sent before the receiver connects, so it is delivered only in answer to the explicit
		// offline-message request below.
		assertEquals("200", sendMessage("30000004", "30000003", "你不在线时发的"));
		connectAndBind("30000003");

		SentBody sent = new SentBody();
		sent.setKey(Config.RequestKey.client_get_offline_message);
		sent.put("account", "30000003");
		ImClient.sendRequest(app, sent);
		// Like start and bindAccount, sendRequest has no effect until its queued intent is handed
		// to the service.
		runStartedServices();

		Message message = (Message) awaitBroadcast(Config.action.message_received).getSerializableExtra("message");
		assertEquals("30000004", message.getSender());
		assertEquals("你不在线时发的", message.getContent());
	}

	@Test
	public void theSendSuccessBroadcastCarriesTheSentBody() throws Exception {
		register("30000005");
		connectAndBind("30000005");

		// under the name ImMessageBroadcastReceiverListener reads
		SentBody bind = (SentBody) awaitBroadcast(Config.action.message_send_success).getSerializableExtra("SentBody");
		assertEquals(Config.RequestKey.client_bind, bind.getKey());
		assertEquals("30000005", bind.get("account"));
	}

	private void connectAndBind(String account) throws Exception {
		ImClient.start(app, "im.messenger.example", StubServer.IM_PORT);
		runStartedServices();
		// Binding needs an open connection, so connect-success is awaited before bindAccount; each
		// ImClient call is followed by runStartedServices to deliver it.
		awaitBroadcast(Config.action.connect_success);
		ImClient.bindAccount(app, account);
		runStartedServices();
		// The answer to the bind comes as a ReplyBody under "replyBody"; its key names the bind
		// request and code 200 means the server took the account.
		ReplyBody reply = (ReplyBody) awaitBroadcast(Config.action.reply_received).getSerializableExtra("replyBody");
		assertEquals(Config.RequestKey.client_bind, reply.getKey());
		assertEquals(Config.ReturnCode.CODE_200, reply.getCode());
	}

	private static void register(String account) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", "secret" + account);
		params.put("name", "用户" + account);
		// Registration reports success as ret "0", unlike sendMessage.do, which gives "200".
		assertEquals("0", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.USER_REGISTER_URL, params)).getString("ret"));
	}

	private static String sendMessage(String sender, String receiver, String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sender", sender);
		params.put("receiver", receiver);
		params.put("type", "0");
		params.put("fileType", "0");
		params.put("content", content);
		// The current time in milliseconds supplies the mid.
		params.put("mid", String.valueOf(System.currentTimeMillis()));
		return JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MESSAGE_SEND_URL, params)).getString("ret");
	}

	/** the host's part: every intent ImClient started ImCommunicateService with goes to the service */
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Intents for other services are still taken off the queue and dropped, so the loop
			// always empties it.
			if (ImCommunicateService.class.getName().equals(intent.getComponent().getClassName())) {
				controller.get().onStartCommand(intent, 0, ++startId);
			}
		}
	}

	private Intent awaitBroadcast(String action) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Broadcasts are delivered on the main looper, so it is idled before each look;
			// replies come in from the network in the meantime, hence up to 500 tries 20 ms apart,
			// about 10 seconds.
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : broadcasts) {
				if (action.equals(intent.getAction())) {
					// Returning right after the removal stops the for-each loop from going on over
					// the changed list.
					broadcasts.remove(intent);
					return intent;
				}
			}
			Thread.sleep(20);
		}
		// fail throws, so the return is never reached and is there only because the method must
		// return a value.
		fail("no " + action + " broadcast");
		return null;
	}
}
