/*
 * Stops the stub API server and checks both ways of calling it. The static httpPost returns an
 * empty string, and an asynchronous execute with a responder reports the failure through onFailed
 * and never calls onSuccess. The finally block restarts the server so later tests that share it
 * can still reach it.
 */
package com.peltara.wx.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.entity.Page;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.peltara.wx.host.AppTestBase;

/**
 * With the API server down, httpPost gives "" (what the screens take for a network error) and execute calls
 * onFailed.
 */
public class HttpAPIRequesterTest extends AppTestBase {

	@Test
	public void failsWhenTheServerIsStopped() throws Exception {
		server.stop();
		try {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", "50000001");
			params.put("password", "secret");

			assertEquals("", HttpAPIRequester.httpPost(URLConstant.USER_LOGIN_URL, params));

			// One-element arrays let the anonymous responder hand its results back to the test
			// thread, since it can only capture effectively final locals.
			final Exception[] failure = new Exception[1];
			final boolean[] success = new boolean[1];
			new HttpAPIRequester(new HttpAPIResponser() {
				@Override
				public void onRequest() {
				}

				@Override
				public Map<String, Object> getRequestParams() {
					return params;
				}

				@Override
				public void onSuccess(Object response, List<?> list, Page page, String errno, String errmsg) {
					success[0] = true;
				}

				@Override
				public void onFailed(Exception e) {
					failure[0] = e;
				}
			}).execute(null, null, URLConstant.USER_LOGIN_URL);
			// The loop idles the main looper so that callbacks posted there run, sleeping 20 ms
			// between passes. It stops as soon as onFailed has stored an exception, or after 500
			// passes (about 10 seconds).
			for (int i = 0; i < 500 && failure[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertNotNull(failure[0]);
			assertFalse(success[0]);
		} finally {
			server.start();
		}
	}
}
