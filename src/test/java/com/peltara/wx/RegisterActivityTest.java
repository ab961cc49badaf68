/*
 * Drives RegisterActivity through AppHost as a user would. open() launches the app, lets the
 * splash pass and starts the activity by an explicit intent. fill() then picks and crops an avatar
 * and fills the form before the register button is pressed. The first test checks the user record
 * the server stored and waits for the avatar file under the name that record gives. The second
 * test meets the validation toasts one after another, each correction letting the next check run.
 */
package com.peltara.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.host.AppTestBase;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The single-screen RegisterActivity: nothing in the app opens it, so it is opened by an explicit
 * intent, as the app would.
 */
public class RegisterActivityTest extends AppTestBase {

	@Test
	public void registeringOnOneScreenMakesTheChosenAccountAndUploadsTheAvatar() {
		// Prefixing a fresh mobile number gives an account no earlier test has registered, so the
		// account-exists check cannot fire.
		final String account = "u" + newMobile();
		open();
		fill(account, "secret7", "secret7");
		host.click("btn_register");
		// Registration needs a server round trip, so the test polls for up to 10 seconds until the
		// activity has been left rather than asserting at once.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !(host.current() instanceof RegisterActivity);
			}
		});
		assertEquals("注册成功！", host.latestToast());
		JSONObject user = server.store.user(account);
		assertEquals("小周", user.getString("nick"));
		assertEquals("secret7", user.getString("password"));
		// The reg_female choice made in fill() is expected back as "0".
		assertEquals("0", user.getString("sex"));
		// The icon name is "UI_" plus the account; the file itself arrives separately, so it is
		// waited for under that name with a leading slash.
		assertEquals("UI_" + account, user.getString("icon"));
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get("/UI_" + account) != null;
			}
		});
	}

	@Test
	public void itNeedsAnAvatarMatchingPasswordsAndAFreeAccount() {
		String taken = newAccount("老户", "secret1");
		open();
		// With nothing filled, the avatar toast comes out, not any password or account message.
		host.click("btn_register");
		assertEquals("头像不能为空！", host.latestToast());

		// The taken account is used here so that, once the passwords match, the only failure left
		// is the account check.
		fill(taken, "secret7", "secret8");
		host.click("btn_register");
		assertEquals("两次输入的密码不一致，请重新输入！", host.latestToast());

		host.type("reg_confirm_password", "secret7");
		host.click("btn_register");
		// The account check needs the server, hence the one-second pass; afterwards the activity
		// must still be open and the old user's nick untouched.
		host.pass(1);
		assertEquals("账号已经存在！", host.latestToast());
		assertTrue(host.current() instanceof RegisterActivity);
		assertEquals("老户", server.store.user(taken).getString("nick"));
	}

	private void open() {
		host = AppHost.launch();
		// The 1.2 seconds let the splash finish before RegisterActivity is started over it.
		host.pass(1.2);
		host.start(RegisterActivity.class, null);
	}

	/** avatar from the gallery (cropped), account, name, passwords, birthday, gender */
	private void fill(String account, String password, String confirm) {
		host.click("iconSwicth");
		// Two photo answers: one for the gallery pick and one for the crop.
		host.answerPhoto();
		host.answerPhoto();
		host.type("reg_account", account);
		host.type("reg_name", "小周");
		host.type("reg_password", password);
		host.type("reg_confirm_password", confirm);
		host.click("reg_birthday");
		// button1 is the positive button of the birthday dialog, which accepts the date it shows.
		host.click("button1");
		host.click("reg_female");
	}
}
