/*
 * Checks the periodic location upload. After login an alarm starts CycleLocateService, and a
 * simulated network-provider fix is uploaded over the IM socket and copied into the local user row
 * and MobileApplication.self. The first test shows that a second fix waits for the next alarm,
 * reached by advancing the main looper five minutes. The second test shows that with no active
 * network only the local copy changes. Both tests enable the network provider before login.
 */
package com.peltara.wx.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.User;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.me.manager.UserDBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The periodic location upload: the alarm set after the bind starts CycleLocateService, which takes one
 * fix through the AMap location stand-in, sends it over the IM socket and keeps it in wx_user.
 */
public class CycleLocateServiceTest extends AppTestBase {

	@Test
	public void eachAlarmTakesOneFixUploadsItAndKeepsItLocally() {
		final String account = newAccount("定位者", "secret1");
		ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		login(account, "secret1");
		locationServiceStarted();
		// The desc extra carries the address text, and the asserts show how it is stored. "北京市朝阳区
		// 望京街道 靠近望京SOHO" is kept on the server as "北京市朝阳区望京街道", without the spaces. Locally it
		// becomes "北京市朝阳区 望京街道 ".
		device.simulateLocation(fix(39.99, 116.47, "北京市朝阳区 望京街道 靠近望京SOHO"));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return server.store.user(account).getString("location") != null;
			}
		});
		JSONObject onServer = server.store.user(account);
		assertEquals("北京市朝阳区望京街道", onServer.getString("location"));
		// geo holds longitude first: index 0 is 116.47 and index 1 is 39.99, both on the server
		// and in the local User.
		assertEquals(116.47, onServer.getJSONArray("geo").getDoubleValue(0), 1e-9);
		assertEquals(39.99, onServer.getJSONArray("geo").getDoubleValue(1), 1e-9);
		User local = UserDBManager.getManager().getCurrentUser();
		assertEquals("北京市朝阳区 望京街道 ", local.location);
		assertEquals(116.47, local.geo[0], 1e-9);
		assertEquals(39.99, local.geo[1], 1e-9);
		// The nick check shows that the rest of the user row survives the location update.
		assertEquals("定位者", local.nick);
		assertEquals(39.99, MobileApplication.self.geo[1], 1e-9);

		// one fix per alarm: a later fix is taken only at the next alarm
		device.simulateLocation(fix(31.23, 121.47, "上海市黄浦区 南京东路"));
		// Half a second with no alarm must leave the server's location at the first fix.
		host.pass(0.5);
		assertEquals("北京市朝阳区望京街道", server.store.user(account).getString("location"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the next alarm
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return "上海市黄浦区南京东路".equals(server.store.user(account).getString("location"));
			}
		});
		assertEquals("上海市黄浦区 南京东路", UserDBManager.getManager().getCurrentUser().location);
	}

	@Test
	public void withoutANetworkTheFixIsOnlyKeptLocally() {
		final String account = newAccount("离线者", "secret1");
		ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		login(account, "secret1");
		locationServiceStarted();
		// The network is removed only after the service has started, so the fix is still taken but
		// no upload is made.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		device.simulateLocation(fix(22.54, 114.06, "深圳市福田区"));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return "深圳市福田区".equals(UserDBManager.getManager().getCurrentUser().location);
			}
		});
		assertEquals(114.06, MobileApplication.self.geo[0], 1e-9);
		// The pause gives any upload time to reach the server before the test asserts that none
		// did.
		host.pass(0.5);
		assertNull(server.store.user(account).getString("location"));
	}

	/** the alarm MainActivity set after the bind fires a second later and starts the service */
	private void locationServiceStarted() {
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return host.service(CycleLocateService.class) != null;
			}
		});
	}

	/**
	 * Builds a network-provider Location stamped with the current time and carrying the address
	 * text in its "desc" extra.
	 */
	private static Location fix(double latitude, double longitude, String desc) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", desc);
		location.setExtras(extras);
		return location;
	}
}
