/*
 * Runs the forgot-password flow from a freshly launched login screen across the three steps of a
 * ViewFlipper: mobile, SMS code and new password. Each step is awaited by the resource name of the
 * child that is shown. The SMS code comes from the test server, and the outcome is read from the
 * server store and from the login screen the flow returns to. The second test triggers each
 * refusal in turn, local checks first and then server answers, and confirms the stored password is
 * unchanged.
 */
package com.peltara.wx.passwordfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peltara.wx.LoginActivity;
import com.peltara.wx.MainActivity;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.host.AppTestBase;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Recovering a forgotten password from the login screen: mobile, SMS code, new password.
 */
public class PasswordFindTest extends AppTestBase {

	@Test
	public void aNewPasswordSetByMobileLogsInAndTheMobileIsRemembered() {
		String account = newAccount("忘性大", "old-secret");
		// Gives the account a fresh mobile number in the store, which the flow then identifies it
		// by.
		String mobile = mobileOf(account);
		open();
		host.type("findpassword_mobile", mobile);
		host.click("findpassword_btn_next");
		waitForStep("findpassword_step_verify_root");
		assertEquals("(+86)" + mobile, ((TextView) host.view("findpassword_text_mobile")).getText().toString());
		host.type("findpassword_validation", server.lastSmsCode(mobile));
		host.click("findpassword_btn_next");
		waitForStep("findpassword_step_updatepass_root");
		host.type("findpassword_password", "new-secret");
		host.type("findpassword_password2", "new-secret");
		host.click("findpassword_btn_next");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof LoginActivity;
			}
		});
		// The store holds the password exactly as typed.
		assertEquals("new-secret", server.store.user(account).getString("password"));

		// the login screen has the mobile as the login name; the new password logs in
		assertEquals(mobile, ((TextView) host.view("username")).getText().toString());
		host.type("password", "new-secret");
		host.click("btn_login_login");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof MainActivity;
			}
		});
		// Logging in with the mobile still sets the account id, not the mobile, as the session's
		// account.
		assertEquals(account, MobileApplication.self.account);
	}

	@Test
	public void eachStepChecksItsInputAndTheServer() {
		String account = newAccount("忘性大", "old-secret");
		String mobile = mobileOf(account);
		open();
		host.click("findpassword_btn_next");
		// An empty mobile is refused locally, before any request is sent.
		assertEquals("请填写手机号码", host.latestToast());
		host.type("findpassword_mobile", newMobile());
		host.click("findpassword_btn_next");
		// The unknown mobile goes to the server, so the test waits a second for its answer before
		// reading the toast.
		host.pass(1);
		assertEquals(CodeConstant.ReturnCode.getMsgByRetCode(CodeConstant.ReturnCode.ret_mobile_not_existed),
				host.latestToast());

		host.type("findpassword_mobile", mobile);
		host.click("findpassword_btn_next");
		waitForStep("findpassword_step_verify_root");
		// Of "000000" and "111111", whichever differs from the code that was sent is typed, so the
		// code is wrong whatever the server generated.
		host.type("findpassword_validation", "000000".equals(server.lastSmsCode(mobile)) ? "111111" : "000000");
		host.click("findpassword_btn_next");
		host.pass(1);
		assertEquals(CodeConstant.ReturnCode.getMsgByRetCode(CodeConstant.ReturnCode.ret_verify_code_error),
				host.latestToast());
		host.type("findpassword_validation", server.lastSmsCode(mobile));
		host.click("findpassword_btn_next");
		waitForStep("findpassword_step_updatepass_root");

		host.type("findpassword_password", "short");
		host.click("findpassword_btn_next");
		// "short" has 5 characters, one fewer than the 6 the step requires.
		assertEquals("密码不能小于6位", host.latestToast());
		host.type("findpassword_password", "new-secret");
		// The confirmation differs only in the case of its last letter, and that is enough to be
		// refused.
		host.type("findpassword_password2", "new-secreT");
		host.click("findpassword_btn_next");
		assertEquals("两次输入密码不一致", host.latestToast());
		assertTrue(host.current() instanceof PasswordFindActivity);
		assertEquals("old-secret", server.store.user(account).getString("password"));
	}

	private String mobileOf(String account) {
		String mobile = newMobile();
		server.store.updateUser(account, Collections.singletonMap("mobile", mobile));
		return mobile;
	}

	private void open() {
		// A fresh launch is made, and the second pass lets it reach the login screen before the
		// forgot-password link is clicked.
		host = AppHost.launch();
		host.pass(1.2);
		host.click("login_tv_forgotpassword");
		assertTrue(host.current() instanceof PasswordFindActivity);
	}

	private void waitForStep(final String rootId) {
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// The flipper's children are told apart by their resource entry names, which are
				// the ids passed as rootId.
				View shown = ((ViewFlipper) host.view("findpassword_flipper")).getCurrentView();
				return rootId.equals(shown.getResources().getResourceEntryName(shown.getId()));
			}
		});
	}
}
