package com.peltara.wx.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.chat.FriendChatActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The device's start: the IM service connects to the saved server and the saved account binds again.
 */
public class BootBroadcastReceiverTest extends ChatTestBase {

	@Test
	public void theBootStartsTheImServiceWhichConnectsAndBinds() throws Exception {
		twoFriends();
		loginMe();
		host.boot();
		assertNull(host.current());
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(me);
			}
		});

		// bound again: a friend's text reaches the phone, whose notification opens the chat
		waitForMessage(otherSays("开机了吗"));
		tapNotification();
		assertTrue(host.current() instanceof FriendChatActivity);
		assertEquals(Arrays.asList("开机了吗"), texts("others_text"));
	}
}
