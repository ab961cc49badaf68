/*
 * Registers a new user through the four steps of RegisterUserActivity, awaiting each one as a
 * ViewFlipper child named by its root id. The first test completes the flow with the code the test
 * server sent and then reads the new user from the store by mobile. It also checks the avatar file
 * on the file server. The second test triggers each step's local and server-side refusals in order
 * and shows that a wrong code creates no user. The helpers chain: fillAccountAndBaseInfo ends on
 * the password step, where fillMobile begins.
 */
package com.peltara.wx.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.LoginActivity;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.host.AppTestBase;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Registering in steps from the login screen: account, base info with avatar, mobile and password,
 * SMS code.
 */
public class RegisterUserTest extends AppTestBase {

	@Test
	public void registeringInStepsMakesTheAccountUploadsTheAvatarAndShowsTheNumber() {
		final String mobile = newMobile();
		openRegister();
		fillAccountAndBaseInfo("newbie" + mobile);
		fillMobile(mobile, "secret9");
		assertEquals("(+86)" + mobile, text("register_text_mobile"));

		host.type("register_validation", server.lastSmsCode(mobile));
		host.click("register_btn_next");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof LoginActivity;
			}
		});
		// The account number is assigned by the server, so the user is found by the mobile given
		// in the form.
		JSONObject user = server.store.userByMobile(mobile);
		final String account = user.getString("account");
		assertEquals("小新", user.getString("nick"));
		assertEquals("secret9", user.getString("password"));
		// The male radio button is stored as sex "1".
		assertEquals("1", user.getString("sex"));
		// The avatar is stored under the key "UI_" + account, and the upload is polled below
		// because it may finish after the login screen appears.
		assertEquals("UI_" + account, user.getString("icon"));
		// the login screen shows the new account number
		assertEquals(account, text("dialog_base_message"));
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.files.get("/UI_" + account) != null;
			}
		});
	}

	@Test
	public void eachStepChecksItsInputAndTheServer() {
		String taken = newAccount("老户", "secret1");
		String takenMobile = newMobile();
		server.store.updateUser(taken, Collections.singletonMap("mobile", takenMobile));
		openRegister();

		host.click("register_btn_next");
		assertEquals("请填写用户名！", host.latestToast());
		// An account that already exists is rejected only after the server answers, so the test
		// waits a second before reading the toast.
		host.type("register_account", taken);
		host.click("register_btn_next");
		host.pass(1);
		assertEquals("用户名已被注册", host.latestToast());

		host.type("register_account", "free" + takenMobile);
		host.click("register_btn_next");
		// The account is accepted and the form moves to the base-info step. The next click there
		// is refused because no avatar has been added yet.
		host.pass(1);
		host.click("register_btn_next");
		assertEquals("请添加头像", host.latestToast());
		fillBaseInfo();

		host.type("register_mobile", "12345");
		host.click("register_btn_next");
		assertEquals("手机号码格式不正确", host.latestToast());
		host.type("register_mobile", takenMobile);
		// " 12345 " is 7 characters, yet it is refused as shorter than 6, so the spaces are not
		// counted.
		host.type("register_password", " 12345 ");
		host.click("register_btn_next");
		assertEquals("密码不能小于6位", host.latestToast());
		host.type("register_password", "secret9");
		host.click("register_btn_next");
		host.pass(1);
		// The mobile already belongs to another account and is refused by the server, leaving the
		// form on the password step, where fillMobile continues.
		assertEquals("手机号码不可用或已被注册", host.latestToast());

		String mobile = newMobile();
		fillMobile(mobile, "secret9");
		// Whichever of the two codes differs from the one that was sent is typed, so it is wrong
		// whatever the server generated.
		host.type("register_validation", "000000".equals(server.lastSmsCode(mobile)) ? "111111" : "000000");
		host.click("register_btn_next");
		host.pass(1);
		assertEquals(CodeConstant.ReturnCode.getMsgByRetCode(CodeConstant.ReturnCode.ret_verify_code_error),
				host.latestToast());
		assertTrue(host.current() instanceof RegisterUserActivity);
		// The wrong code leaves the form open and no user in the store for that mobile.
		assertNull(server.store.userByMobile(mobile));
	}

	private void openRegister() {
		host = AppHost.launch();
		// A fresh launch is made, and the pass lets it reach the login screen before the register
		// button is clicked.
		host.pass(1.2);
		host.click("btn_login_register");
		assertTrue(host.current() instanceof RegisterUserActivity);
	}

	private void fillAccountAndBaseInfo(String account) {
		host.type("register_account", account);
		host.click("register_btn_next");
		waitForStep("register_step_baseinfo_root");
		fillBaseInfo();
	}

	/** avatar from the gallery (cropped), nickname, birthday, gender (with its warning), the agreement */
	private void fillBaseInfo() {
		waitForStep("register_step_baseinfo_root");
		host.click("register_icon");
		host.item("dialog_noborderlist_list", 0);
		// Two answers are needed: the first supplies the gallery image and the second the cropped
		// result.
		host.answerPhoto();
		host.answerPhoto();
		host.type("register_nick", "小新");
		host.click("register_layout_birthday_root");
		host.click("button1");
		host.click("register_radiobutton_male");
		// Choosing a gender opens a warning that it cannot be changed after registration, and the
		// warning must be dismissed before the form can continue.
		assertEquals("注册成功后性别将不可更改", text("dialog_base_message"));
		host.click("dialog_base_button1");
		host.click("register_protocol");
		host.click("register_btn_next");
		waitForStep("register_step_setpassword_root");
	}

	private void fillMobile(String mobile, String password) {
		waitForStep("register_step_setpassword_root");
		host.type("register_mobile", mobile);
		host.type("register_password", password);
		host.click("register_btn_next");
		waitForStep("register_step_verify_root");
		// A code recorded by the server for this mobile shows the verify step was reached through
		// a real send.
		assertNotNull(server.lastSmsCode(mobile));
	}

	private void waitForStep(final String rootId) {
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				ViewFlipper flipper = (ViewFlipper) host.view("register_flipper");
				View shown = flipper.getCurrentView();
				// Steps are identified by the resource entry name of the child the flipper shows,
				// compared with the given root id.
				return rootId.equals(shown.getResources().getResourceEntryName(shown.getId()));
			}
		});
	}

	private String text(String id) {
		return ((android.widget.TextView) host.view(id)).getText().toString();
	}
}
