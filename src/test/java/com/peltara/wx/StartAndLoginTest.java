/*
 * Launches the app through AppHost, lets the splash pass, and checks which screen it lands on and
 * that the IM side comes up. A second start is simulated by finishing every activity and clearing
 * MobileApplication.self, so only what login persisted survives. The login tests go through
 * LoginActivity's local field checks, the server's rejection of a wrong password, and a successful
 * login. newAccount and login from the base class create the server account and perform the login.
 */
package com.peltara.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.config.Config;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.nio.ConnectorManager;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The start (splash, then login or the main screen, the IM connection) and logging in.
 */
public class StartAndLoginTest extends AppTestBase {

	@Test
	public void withoutASavedAccountTheSplashLeadsToLoginAndConnects() {
		host = AppHost.launch();
		// 1.2 seconds is enough for the splash to hand over to the next screen.
		host.pass(1.2);
		assertTrue(host.current() instanceof LoginActivity);
		// The connection is made after the splash has moved on, so its state is polled for up to 5
		// seconds.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return ConnectorManager.connectorManager.isConnected();
			}
		});
	}

	@Test
	public void withASavedAccountTheSplashLeadsToTheMainScreenAndBinds() {
		final String account = newAccount("老王", "secret1");
		login(account, "secret1");
		// the app starts again: what it saved stays, what it held in memory is gone
		MobileApplication.finishAllActivity();
		host.pump();
		// With the in-memory user gone, the next launch can only find the account from saved data,
		// which the assertion after launch confirms.
		MobileApplication.self = null;

		host = AppHost.launch();
		host.pass(1.2);
		assertTrue(host.current() instanceof MainActivity);
		assertEquals(account, MobileApplication.self.account);
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				// Being online on the server means the account was bound over the IM connection,
				// not merely connected.
				return server.im.isOnline(account);
			}
		});
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersMessage() {
		String account = newAccount("小李", "right-pass");
		host = AppHost.launch();
		host.pass(1.2);

		// Empty fields are refused locally in a fixed order: username first, then password, each
		// with its own toast.
		host.click("btn_login_login");
		assertEquals("用户名不能为空!", host.latestToast());
		host.type("username", account);
		host.click("btn_login_login");
		assertEquals("密码不能为空!", host.latestToast());

		host.type("password", "wrong-pass");
		host.click("btn_login_login");
		host.pass(1);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", "wrong-pass");
		// The expected toast is the message the server gives for the same wrong credentials,
		// fetched by repeating the login request directly, so its wording is not written into the
		// test.
		String message = JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.USER_LOGIN_URL, params)).getString("msg");
		assertEquals(message, host.latestToast());
		assertTrue(host.current() instanceof LoginActivity);
	}

	@Test
	public void loginOpensTheMainScreenAndKeepsTheUser() {
		String account = newAccount("小张", "secret2");
		MainActivity main = login(account, "secret2");

		// Every tab is clicked in turn; the me tab comes last, and its nickname view is read next.
		for (String tab : new String[] { "btn_microtrip", "btn_nearby", "btn_message", "btn_find", "btn_me" }) {
			host.click(tab);
		}
		assertEquals("小张", ((android.widget.TextView) host.view("nickname")).getText().toString());
		// The account sits in ImClientConfig preferences and the user in the per-account database;
		// these two are what the saved-account start relies on.
		assertEquals(account, ImClientConfig.getString(main, Config.cacheData.account));
		assertEquals("小张", UserDBManager.getManager().getCurrentUser().nick);
	}
}
