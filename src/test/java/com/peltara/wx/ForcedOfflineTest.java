/*
 * Plays out a second-device login against the stub server and checks each screen and connection
 * state along the way. This device logs in, then a raw MINA client binds the same account with
 * another deviceId; the app must show LoginAlertActivity and pause its IM client, and logging in
 * again must push the other client off. The second client is disposed in finally, so its
 * connection ends even when an assertion fails.
 */
package com.peltara.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltara.wx.api.ImClient;
import com.peltara.wx.config.Config;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.nio.filter.codec.MessageCodecFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * The forced-offline path: the same account logs in on another device (a second client binding
 * with another deviceId), the server pushes the forced-offline message, LoginAlertActivity shows, and its
 * re-login leads back to a working login.
 */
public class ForcedOfflineTest extends AppTestBase {

	@Test
	public void aLoginElsewhereForcesThisDeviceOfflineAndReLoginTakesTheAccountBack() {
		final String account = newAccount("双机", "secret1");
		login(account, "secret1");
		// Waits until the server counts the account as online, so the second bind below meets a
		// live session.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(account);
			}
		});

		// the other device
		final List<Object> received = new CopyOnWriteArrayList<Object>();
		NioSocketConnector other = new NioSocketConnector();
		// The second client uses the app's own message codec, so it can write SentBody objects and
		// read Message objects.
		other.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
		other.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				// Messages arrive here on MINA's I/O thread; CopyOnWriteArrayList lets the test
				// thread read them without extra locking.
				received.add(message);
			}
		});
		try {
			final IoSession otherSession = other.connect(new InetSocketAddress("im.messenger.example", StubServer.IM_PORT))
					.awaitUninterruptibly().getSession();
			SentBody bind = new SentBody();
			bind.setKey(Config.RequestKey.client_bind);
			bind.put("account", account);
			// A deviceId different from this device's is what makes this a second login.
			bind.put("deviceId", "0123456789abcdef0123456789abcdef");
			bind.put("channel", "android");
			otherSession.write(bind);

			waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return host.current() instanceof LoginAlertActivity;
				}
			});
			assertTrue(ImClient.isPause(RuntimeEnvironment.getApplication()));
			// After one more second the alert is still up and the server still counts the account
			// as online.
			host.pass(1);
			assertTrue(host.current() instanceof LoginAlertActivity);
			assertTrue(server.im.isOnline(account));
			// Back does not dismiss the alert.
			host.back();
			assertTrue(host.current() instanceof LoginAlertActivity);

			host.click("login_alert_btn_relogin");
			assertTrue(host.current() instanceof LoginActivity);
			// LoginActivity opens with the account already filled into the username field.
			assertEquals(account, ((android.widget.TextView) host.view("username")).getText().toString());
			host.type("password", "secret1");
			host.click("btn_login_login");
			waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return host.current() instanceof MainActivity;
				}
			});
			// this device binds again, and now the other one is forced offline
			waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return !otherSession.isConnected() && server.im.isOnline(account);
				}
			});
			// The forced-offline push must be the last message the other client received.
			Message last = (Message) received.get(received.size() - 1);
			assertEquals(Config.message.TYPE_OFFLINE, last.getType());
		} finally {
			other.dispose(true);
		}
	}
}
