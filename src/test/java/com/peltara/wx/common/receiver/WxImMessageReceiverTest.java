/*
 * Drives the app's IM receiver end to end against the stub server. Messages and events come in
 * through the server's store, its HTTP API or a second socket client, and each test polls with
 * waitFor until the local database, the server's records or the screen reflect the result. The
 * tests start from the ChatTestBase setup of two friends and a logged-in account. The reconnect
 * test also toggles the shadow connectivity state through broadcasts. The post helper turns
 * alternating key and value strings into the form map that httpPost sends.
 */
package com.peltara.wx.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.peltara.wx.api.ImClient;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.nio.ConnectorManager;

import com.peltara.wx.config.Config;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.nio.filter.codec.MessageCodecFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What comes over the IM socket: the receipt, the local copy, a stranger's profile; the contact and
 * group events dispatched by type to their handlers and parsers, a friend coming online; the connection
 * kept.
 */
public class WxImMessageReceiverTest extends ChatTestBase {

	@Test
	public void acknowledgesStoresAndShowsAMessageAndLoadsAStrangersProfile() {
		twoFriends();
		// The sender is registered but has no relation to me, so the receiver has no local row for
		// it and must fetch its profile.
		String stranger = newAccount("路人丙", "pw3");
		loginMe();
		messageTab();

		final String mid = send(stranger, me, "0", "0", "你好，我是丙", null);
		waitForMessage(mid);
		// The receipt is checked on the server side: the store must record that me received mid,
		// which needs the app to acknowledge it.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return server.store.isReceived(mid, me);
			}
		});
		// The local copy is looked up by the id the server assigned, so a copy saved under another
		// key would fail here.
		assertEquals("3", MessageDBManager.getManager().queryMessageById(mid).status);
		// The profile arrives after the message, so the saved row's nick is polled rather than
		// read once.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				Friends saved = FriendDBManager.getManager().queryFriend(stranger);
				return "路人丙".equals(saved.nick);
			}
		});
		assertEquals("3", FriendDBManager.getManager().queryFriend(stranger).friendType);
		// Switching to another tab and back makes the message tab draw again from the database, so
		// the preview and the unread badge include the new message.
		host.click("btn_find");
		host.click("btn_message"); // the tab shown again
		assertEquals(Arrays.asList("你好，我是丙"), texts("msgPreview"));
		// One unread message in one conversation gives a total badge of "1".
		assertEquals("1", texts("unread_allmsg_count").get(0));
	}

	@Test
	public void contactAndGroupEventsGoToTheirHandlers() {
		twoFriends();
		final String fan = newAccount("丙", "pw3");
		// The group has other as owner and me as its only member, so its message and its later
		// deletion both reach me's socket.
		final String groupId = server.store.createGroup(other, "读书会", Arrays.asList(me)).getString("groupId");
		loginMe();
		// Waiting for the group message makes sure the group and its conversation exist locally
		// before the delete event is sent.
		waitForMessage(send(other, groupId, "1", "0", "下周解散", null));
		messageTab();

		// The fan adds me with friendType "2" from its own side. This reaches me as an event that
		// stores the fan locally, and the row is polled until the nick is filled in.
		post(URLConstant.CONTACT_ADD_FRIEND, "account", fan, "friendAccount", me, "friendType", "2"); // 4101
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				Friends saved = FriendDBManager.getManager().queryFriend(fan);
				return saved != null && "丙".equals(saved.nick);
			}
		});
		assertEquals("1", FriendDBManager.getManager().queryFriend(fan).friendType); // a fan
		// The same event also adds a conversation preview that carries the request text.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return texts("msgPreview").contains("丙请求添加你为好友");
			}
		});

		// Deleting the group as its owner sends me the removal event. Afterwards the group row and
		// its history must be gone, and its name must have left the conversation list.
		post(URLConstant.CONTACT_DELETE_GROUP_URL, "account", other, "groupId", groupId); // 4222
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return GroupDBManager.getManager().queryGroup(groupId) == null;
			}
		});
		assertEquals(0, history(groupId).size());
		assertFalse(texts("senderName").contains("读书会"));
	}

	@Test
	public void aFriendWhoComesOnlineIsMarkedOnline() {
		twoFriends();
		loginMe();
		// Friends are synced after login, so the row is awaited before its online flag is read.
		// The flag starts at "0", and the bind below must turn it to "1".
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return FriendDBManager.getManager().queryFriend(other) != null;
			}
		});
		assertEquals("0", FriendDBManager.getManager().queryFriend(other).online);

		// the other side's app binds on the IM socket
		NioSocketConnector connector = new NioSocketConnector();
		// The extra connector uses the app's own codec filter so the bind body is encoded as the
		// server expects. The default IoHandlerAdapter ignores whatever the server sends back.
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
		connector.setHandler(new IoHandlerAdapter());
		try {
			IoSession session = connector.connect(new InetSocketAddress(StubServer.HOST, StubServer.IM_PORT)).awaitUninterruptibly()
					.getSession();
			SentBody bind = new SentBody();
			bind.setKey(Config.RequestKey.client_bind);
			bind.put("account", other);
			bind.put("deviceId", "device-of-other");
			session.write(bind);
			waitFor(5, new Callable<Boolean>() {
				public Boolean call() {
					return "1".equals(FriendDBManager.getManager().queryFriend(other).online);
				}
			});
		} finally {
			// Disposing in finally closes the extra connection and its threads even when the wait
			// fails.
			connector.dispose();
		}
	}

	@Test
	public void connectsAgainAfterTheConnectionClosesOrTheNetworkComesBack() throws Exception {
		twoFriends();
		loginMe();
		messageTab();

		// The client closes its own session. The app must then open a different session and bind
		// again, and the identity check below rules out the old session.
		IoSession first = ConnectorManager.connectorManager.getIoSession();
		first.closeNow().awaitUninterruptibly(5000);
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				IoSession now = ConnectorManager.connectorManager.getIoSession();
				return now != null && now.isConnected() && server.im.isOnline(me);
			}
		});
		assertTrue(ConnectorManager.connectorManager.getIoSession() != first);
		// A message from other arriving shows that the new session is bound, not only connected.
		waitForMessage(otherSays("还在线吗"));

		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the loss is simulated.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change must show the warning panel and
		// pause the IM client.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump();
		assertEquals(View.VISIBLE, host.view("networkWarnPanel").getVisibility());
		assertTrue(ImClient.isPause(app));

		// The session held while paused is recorded, so the wait can insist on a replacement.
		final IoSession before = ConnectorManager.connectorManager.getIoSession();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.pump();
		assertFalse(ImClient.isPause(app));
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				IoSession now = ConnectorManager.connectorManager.getIoSession();
				return now != before && now != null && now.isConnected() && server.im.isOnline(me);
			}
		});
		// The warning panel is reached through the conversation list's root view, and it must be
		// hidden again once the network is back.
		assertEquals(View.GONE, host.view("conversationList").getRootView().findViewById(com.peltara.wx.R.id.networkWarnPanel).getVisibility());
	}

	/**
	 * The arguments are read two at a time, key then value, so their count must be even. For
	 * example, ("account", other, "groupId", id) gives {account=other, groupId=id}. The response
	 * is discarded; the tests observe the effects through the socket.
	 */
	private static void post(String url, String... pairs) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		HttpAPIRequester.httpPost(url, params);
	}
}
