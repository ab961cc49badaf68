package com.peltara.wx.host;

import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.peltara.wx.LoginActivity;
import com.peltara.wx.MainActivity;
import com.peltara.wx.common.network.HttpAPIRequester;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * Base of the app tests: one stand-in server for the whole test JVM (so account numbers never repeat
 * and each test's `<account>.db` is its own), the host, and between tests a reset of the app's static
 * state that outlives Robolectric's per-test application (the socket, listeners, DB manager singletons).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {

	protected static StubServer server;
	protected AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new StubServer();
			server.start();
		}
	}

	@After
	public void resetAppState() throws Exception {
		settle();
		if (host != null) {
			host.closeAll();
		}
		AppHost.endProcess();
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

	private static long mobiles = System.currentTimeMillis() % 100000000L;

	/** A mobile number no account of this JVM has (11 digits, as the app's checks want). */
	protected static synchronized String newMobile() {
		return "139" + String.format("%08d", mobiles++ % 100000000L);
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
		// the main screen's three lists (微行's two pages, 附近) load their first page on start, and an
		// empty one says "无符合检索条件的记录": that is the start's doing, not the test's
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				int[] lists = new int[2];
				countLists(host.current().getWindow().getDecorView(), lists);
				return lists[0] >= 3 && lists[1] == 0;
			}
		});
		ShadowToast.reset();
		return (MainActivity) host.current();
	}

	/** counts the pull-to-refresh lists under v ([0]) and those of them still refreshing ([1]) */
	private static void countLists(View v, int[] lists) {
		if (v instanceof PullToRefreshBase) {
			lists[0]++;
			if (((PullToRefreshBase<?>) v).isRefreshing()) {
				lists[1]++;
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				countLists(((ViewGroup) v).getChildAt(i), lists);
			}
		}
	}

	/**
	 * Waits (at most 5 s) until the app's background requests (HttpAPIRequester, AsyncTask) are done and
	 * their results handled on the main thread, so that none of them lands in the next test.
	 */
	protected void settle() throws Exception {
		Field field = HttpAPIRequester.class.getDeclaredField("executor");
		field.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int round = 0; round < 2; round++) {
			long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end
					&& (requests.getActiveCount() > 0 || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())) {
				step();
			}
			for (int i = 0; i < 4; i++) {
				step();
			}
		}
	}

	/** runs what is due on the main thread (through the host when a test has one) and lets 50 ms pass */
	private void step() throws InterruptedException {
		if (host != null) {
			host.pump();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} else {
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
	}

	protected void waitFor(double seconds, Callable<Boolean> condition) {
		if (!host.waitFor(seconds, condition)) {
			throw new AssertionError("timed out on " + host.dump());
		}
	}
}
