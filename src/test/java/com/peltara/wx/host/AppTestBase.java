package com.peltara.wx.host;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.LoginActivity;
import com.peltara.wx.MainActivity;
import com.peltara.wx.api.listener.ImMessageReceivedListenerManager;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.nio.ConnectorManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the job tests: one stand-in server for the whole test JVM (so account numbers never repeat
 * and each test's `<account>.db` is its own), the host, and between tests a reset of the app's static
 * state that outlives Robolectric's per-test application (the socket, listeners, DB manager singletons).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

	protected static StubServer server;
	protected AppHost host;

	private static final String[] DB_MANAGERS = { "com.peltara.wx.near.manage.NearDBManager",
			"com.peltara.wx.me.ConfigDBManager", "com.peltara.wx.me.manager.UserDBManager",
			"com.peltara.wx.me.manager.AreaDBManager", "com.peltara.wx.message.manager.GroupMemberDBManager",
			"com.peltara.wx.message.manager.FriendCatalogDBManager", "com.peltara.wx.message.manager.NoticeDBManager",
			"com.peltara.wx.message.manager.GroupDBManager", "com.peltara.wx.message.manager.MessageDBManager",
			"com.peltara.wx.message.manager.FriendDBManager", "com.peltara.wx.microtrip.manager.ArticleDBManager",
			"com.peltara.wx.find.friendcircle.manager.FriendCircleManager" };

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new StubServer();
			server.start();
		}
	}

	@After
	public void resetAppState() throws Exception {
		if (ConnectorManager.connectorManager != null) {
			ConnectorManager.connectorManager.destroy();
		}
		ImMessageReceivedListenerManager.getMessageListeners().clear();
		MobileApplication.self = null;
		MobileApplication.currentChatAccount = null;
		for (String name : DB_MANAGERS) {
			Field field = Class.forName(name).getDeclaredField("manager");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** An account on the server, made as its registration would (the number is assigned). */
	protected static String newAccount(String nick, String password) {
		JSONObject user = new JSONObject();
		user.put("nick", nick);
		user.put("password", password);
		user.put("sex", "1");
		user.put("birthday", "1990-05-20");
		return server.store.addUser(user).getString("account");
	}

	/** From the app's start to the main screen: the splash, then the login screen with this account. */
	protected MainActivity login(String account, String password) {
		host = AppHost.launch();
		host.pass(1.2);
		if (!(host.current() instanceof LoginActivity)) {
			throw new IllegalStateException("expected the login screen, got " + host.current());
		}
		host.type("username", account);
		host.type("password", password);
		host.click("btn_login_login");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof MainActivity;
			}
		});
		return (MainActivity) host.current();
	}

	protected void waitFor(double seconds, Callable<Boolean> condition) {
		if (!host.waitFor(seconds, condition)) {
			throw new AssertionError("timed out on " + host.dump());
		}
	}
}
