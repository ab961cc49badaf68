package com.peltara.wx.common.receiver;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.nio.ConnectorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The device's start (J77): the IM service connects to the saved server and the saved account binds again.
 */
public class BootBroadcastReceiverTest extends ChatTestBase {

	@Test
	public void theBootStartsTheImServiceWhichConnectsAndBinds() {
		twoFriends();
		loginMe();
		// the device goes off: the connection is gone, the saved account and server stay
		ConnectorManager.connectorManager.destroy();
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return !server.im.isOnline(me);
			}
		});
		assertFalse(server.im.isOnline(me));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(me);
			}
		});
	}
}
