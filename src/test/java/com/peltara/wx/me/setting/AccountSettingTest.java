/*
 * Checks the account actions under Me → Settings. Password changes must be saved on the server, in
 * the local user row and in MobileApplication.self. Local checks run in a fixed order before the
 * server is asked. Logging out must take the account offline on the IM server, cancel the location
 * alarm, stop CycleLocateService and clear the cached account. Exiting must end the process and
 * every screen, and a relaunch must bring the account back online. openSettings and startLocating
 * set up the shared starting state: logged in, bound to IM, and locating.
 */
package com.peltara.wx.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.peltara.wx.LoginActivity;
import com.peltara.wx.MainActivity;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.service.CycleLocateService;
import com.peltara.wx.config.Config;
import com.peltara.wx.host.AppHost;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.manager.UserDBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Me → Settings: changing the password, logging out, exiting the app.
 */
public class AccountSettingTest extends AppTestBase {

	@Test
	public void changingThePasswordSavesItOnTheServerAndLocally() {
		String account = newAccount("小改", "old-secret");
		openSettings(account, "old-secret");
		host.click("layout_modify_password");
		host.type("oldPassword", "old-secret");
		host.type("newPassword", "new-secret");
		host.click("TOP_RIGHT_BUTTON");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return host.current() instanceof SettingActivity;
			}
		});
		// A successful change returns to Settings with a toast, and the new password is found in
		// all three places.
		assertEquals("保存成功", host.latestToast());
		assertEquals("new-secret", server.store.user(account).getString("password"));
		assertEquals("new-secret", UserDBManager.getManager().getCurrentUser().password);
		assertEquals("new-secret", MobileApplication.self.password);
	}

	@Test
	public void changingThePasswordChecksOldAndNewFirstThenTheServer() {
		String account = newAccount("小改", "old-secret");
		openSettings(account, "old-secret");
		host.click("layout_modify_password");
		// The local checks run in this order: empty fields, wrong old password, new equal to old,
		// then length. "new12" has 5 characters, which is under the minimum of 6.
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("密码不能为空", host.latestToast());
		host.type("oldPassword", "wrong-secret");
		host.type("newPassword", "new-secret");
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("原密码错误", host.latestToast());
		host.type("oldPassword", "old-secret");
		host.type("newPassword", "old-secret");
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("新密码不能与原密码相同", host.latestToast());
		host.type("newPassword", "new12");
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("新密码不能少于6位", host.latestToast());

		// changed elsewhere meanwhile: the server refuses the old one
		server.store.updateUser(account, Collections.singletonMap("password", "other-secret"));
		// The server password was changed behind the app's back. The local checks pass against the
		// old value, but the server refuses it, and pass(1) lets the reply arrive.
		host.type("newPassword", "new-secret");
		host.click("TOP_RIGHT_BUTTON");
		host.pass(1);
		assertEquals("原密码错误", host.latestToast());
		assertTrue(host.current() instanceof ModifyPasswordActivity);
		assertEquals("other-secret", server.store.user(account).getString("password"));
		// After the refusal the local copy keeps "old-secret" and the screen stays open.
		assertEquals("old-secret", UserDBManager.getManager().getCurrentUser().password);
	}

	@Test
	public void loggingOutUnbindsStopsLocatingAndShowsTheLoginScreen() {
		final String account = newAccount("小退", "secret1");
		MainActivity main = openSettings(account, "secret1");
		// Locating must be running so the logout can be shown to stop it.
		ShadowAlarmManager alarms = startLocating();
		host.click("layout_quit");
		// In the quit menu, entry 1 logs out; entry 0 exits the app, as in the next test.
		host.item("dialog_simplelist_list", 1);
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return !server.im.isOnline(account);
			}
		});
		assertTrue(host.current() instanceof LoginActivity);
		assertTrue(main.isDestroyed());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(host.service(CycleLocateService.class));
		// Logging out clears the cached account to an empty string.
		assertEquals("", ImClientConfig.getString(RuntimeEnvironment.getApplication(), Config.cacheData.account));
	}

	@Test
	public void exitingFinishesEveryScreenAndDestroysTheImClient() {
		final String account = newAccount("小关", "secret1");
		openSettings(account, "secret1");
		ShadowAlarmManager alarms = startLocating();
		host.click("layout_quit");
		// Exiting calls System.exit. A SecurityManager that throws from checkExit turns that call
		// into an exception caught here, while every other permission check passes. The finally
		// block puts back the previous manager so later tests run normally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			host.item("dialog_simplelist_list", 0);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(before);
		}
		// The exit status is 0, and the process kill is recorded by ShadowProcess.
		assertEquals("exit 0", exit);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// pump runs the pending main-thread work, after which no activity is left current.
		host.pump();
		assertNull(host.current());
		assertTrue(ImClient.isDestory(RuntimeEnvironment.getApplication()));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertNull(host.service(CycleLocateService.class));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return !server.im.isOnline(account);
			}
		});

		// the next start of the app connects and binds again
		MobileApplication.self = null;
		// With MobileApplication.self cleared, a fresh launch must reach MainActivity after 1.2
		// seconds and bring the account online again by itself.
		host = AppHost.launch();
		host.pass(1.2);
		assertTrue(host.current() instanceof MainActivity);
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(account);
			}
		});
	}

	/**
	 * Returns the MainActivity from login so the logout test can check that it was destroyed.
	 * Settings is only used once the IM server reports the account online.
	 */
	private MainActivity openSettings(final String account, String password) {
		MainActivity main = login(account, password);
		host.click("btn_me");
		host.click("layout_me_setting");
		assertTrue(host.current() instanceof SettingActivity);
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(account);
			}
		});
		return main;
	}

	/** the bind reply sets the location alarm; a second later it fires and starts the location service */
	private ShadowAlarmManager startLocating() {
		// After the location service has started, the alarm must still be scheduled. The shadow is
		// returned so callers can check that the alarm is gone afterwards.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return host.service(CycleLocateService.class) != null;
			}
		});
		assertFalse(alarms.getScheduledAlarms().isEmpty());
		return alarms;
	}

}
