/*
 * Checks status-bar notifications through Robolectric's shadow NotificationManager, which is
 * fetched again before each test. The first test expects a single notification whose ticker reads
 * "name: text" and whose content intent opens MainActivity with the sender and type "0" as extras.
 * A second message must replace that notification, and tapping the 消息 tab button must clear it.
 * The second test expects no notification for a group muted through AppConfig, nor for a message
 * from the person whose chat is on screen.
 */
package com.peltara.wx.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.peltara.wx.MainActivity;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.manager.GroupDBManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The status-bar notification of a new message: one notification, replaced by each new message,
 * leading to the main screen; none for the chat on screen or a muted group; gone when the 消息 tab shows.
 */
public class MessageNotifyServiceTest extends ChatTestBase {

	private ShadowNotificationManager notifications;

	@Before
	public void notifications() {
		notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void notifiesOfANewMessageWithOneNotificationThatTheMessageTabClears() {
		twoFriends();
		loginMe();

		waitForMessage(otherSays("快看群消息"));
		waitForNotification("乙: 快看群消息");
		// getSavedIntent gives the Intent that the notification's PendingIntent was built from.
		Intent open = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(other, open.getStringExtra("sender"));
		assertEquals("0", open.getStringExtra("type"));

		waitForMessage(otherSays("看到了吗"));
		waitForNotification("乙: 看到了吗");
		// Still one notification after the second message, so the new one replaced the first
		// rather than being added next to it.
		assertEquals(1, notifications.size());

		host.click("btn_message");
		assertEquals(0, notifications.size());
	}

	@Test
	public void noneForAMutedGroupOrTheChatOnScreen() {
		twoFriends();
		final String groupId = server.store.createGroup(other, "安静群", Arrays.asList(me)).getString("groupId");
		loginMe();
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return GroupDBManager.getManager().queryGroup(groupId) != null;
			}
		});
		// A group is muted by the config key "ignore_" plus the group id set to "1". This is
		// written after the group is known locally and before its message arrives.
		AppConfig.saveConfig("ignore_" + groupId, "1");
		waitForMessage(send(other, groupId, "1", "0", "不用提醒", null));
		// Nothing positive can be awaited here, so 0.5 passes on the host before the test asserts
		// that no notification appeared.
		host.pass(0.5);
		assertEquals(0, notifications.size());

		waitForMessage(otherSays("在聊天"));
		openFirstConversation();
		// The title "乙" confirms that the open chat is with other, whose next message must not
		// notify.
		assertEquals("乙", texts("TITLE_TEXT").get(0));
		waitForMessage(otherSays("你正看着呢"));
		host.pass(0.5);
		assertEquals(0, notifications.size());
	}

	private void waitForNotification(final String ticker) {
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				List<Notification> all = notifications.getAllNotifications();
				// The count must be exactly 1, so an extra notification also keeps the wait from
				// passing. tickerText is a CharSequence, hence String.valueOf.
				return all.size() == 1 && ticker.equals(String.valueOf(all.get(0).tickerText));
			}
		});
	}
}
