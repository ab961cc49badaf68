/*
 * Checks the crash log written by the app's uncaught-exception handling. crash throws on a new
 * thread so the handler writes crash.log in Constant.LOG_DIR. startAgainAndFindUpload calls the
 * application's onCreate again and polls the server's file store for an upload named by time,
 * account and version code. The second test removes the network for one start so the log is kept.
 * It then crashes again, so the next upload must hold both crashes. Each test deletes the log
 * first so nothing from an earlier test gets in.
 */
package com.peltara.wx.common.exception;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltara.wx.common.app.Constant;
import com.peltara.wx.host.AppTestBase;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The crash log: an uncaught exception is written to crash.log, and the next start of the app uploads it
 * to the file store (logs/<date>/<time>_crash_<account>_v<versionCode>.log) and deletes it.
 */
public class AppCrashLogManagerTest extends AppTestBase {

	/**
	 * The log path the app writes; the tests read it, delete it first, and expect it gone after a
	 * successful upload.
	 */
	private final File log = new File(Constant.LOG_DIR, "crash.log");

	@Test
	public void aCrashIsLoggedAndUploadedAtTheNextStart() throws Exception {
		FileUtils.deleteQuietly(log);
		String account = newAccount("崩溃者", "secret1");
		login(account, "secret1");

		crash("测试崩溃一");
		String text = FileUtils.readFileToString(log, "UTF-8");
		assertTrue(text, text.contains("java.lang.IllegalStateException: 测试崩溃一"));
		// The log records versionCode=1, and the upload name carries the same version as _v1.
		assertTrue(text, text.contains("versionCode=1"));

		final String uploaded = startAgainAndFindUpload(account);
		assertTrue(uploaded, uploaded.contains("测试崩溃一"));
		assertFalse(log.exists());
	}

	@Test
	public void aLogThatCouldNotBeUploadedIsKeptAndSentWithTheNextCrash() throws Exception {
		FileUtils.deleteQuietly(log);
		String account = newAccount("断网者", "secret1");
		login(account, "secret1");
		crash("没网时的崩溃");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network this start cannot upload, so the log must still exist afterwards;
		// the saved NetworkInfo is put back before the next crash.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().onCreate();
		host.pass(0.5);
		assertTrue(log.exists());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The new crash joins the kept log, so one upload holds both messages.
		crash("有网后的崩溃");
		String uploaded = startAgainAndFindUpload(account);
		assertTrue(uploaded, uploaded.contains("没网时的崩溃") && uploaded.contains("有网后的崩溃"));
		assertFalse(log.exists());
	}

	/** an exception nothing catches, on a thread of the app */
	private static void crash(final String message) throws InterruptedException {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException(message);
			}
		});
		thread.start();
		// join returns only after the thread has died, and the uncaught-exception handler runs on
		// that thread before then, so the log is complete here.
		thread.join();
	}

	/** the app starts again (MobileApplication.onCreate): the text of the log it uploaded */
	private String startAgainAndFindUpload(String account) throws Exception {
		// Cut to the whole second, since the upload name carries the time only to the second.
		final long from = System.currentTimeMillis() / 1000 * 1000;
		RuntimeEnvironment.getApplication().onCreate();
		final String suffix = "_crash_" + account + "_v1.log";
		final String[] found = new String[1];
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// The upload time is unknown, so every second from just before onCreate up to now
				// is tried; a start at 12:00:05.700 checked at 12:00:07.100 tries 120005, 120006
				// and 120007.
				for (long t = from; t <= System.currentTimeMillis(); t += 1000) {
					Date time = new Date(t);
					String path = "/logs/" + new SimpleDateFormat("yyyy-MM-dd").format(time) + "/"
							+ new SimpleDateFormat("HHmmss").format(time) + suffix;
					if (server.files.get(path) != null) {
						found[0] = path;
						// Finding the file is not enough: the wait goes on until the local log is
						// deleted too, so the later check on its absence does not race the app.
						return !log.exists();
					}
				}
				return false;
			}
		});
		// found[0] is set inside the wait, so it is read only after waitFor has succeeded.
		return new String(server.files.get(found[0]), "UTF-8");
	}
}
