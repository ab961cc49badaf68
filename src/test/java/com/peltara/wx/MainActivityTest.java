/*
 * Exercises MainActivity through the test host against the stub server. The tests set up two
 * friends, log in, then check tab switching, the unread badge, first-start versus later-start
 * syncing, the socket bind with offline delivery and the location alarm, and chats opened from
 * notifications. Views are found by resource name, and shows() turns the host's lookup failure
 * into false.
 */
package com.peltara.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.peltara.wx.common.service.CycleLocateService;
import com.peltara.wx.entity.Message;
import com.peltara.wx.me.ConfigDBManager;
import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.chat.FriendChatActivity;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.GroupMemberDBManager;
import com.peltara.wx.message.manager.MessageDBManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The main screen, its first-run sync of friends and groups, the bind on the IM socket with
 * the offline messages and a chat opened from a notification.
 */
public class MainActivityTest extends ChatTestBase {

	@Test
	public void showsOneTabAtATimeAndTheUnreadBadge() {
		twoFriends();
		MainActivity main = login(me, "pw-me");
		assertTrue(shows("vPager"));
		// No message has arrived yet, so the total-unread badge starts hidden.
		assertEquals(View.GONE, host.view("btn_me").getRootView().findViewById(R.id.unread_allmsg_count).getVisibility());

		host.click("btn_nearby");
		assertTrue(shows("nearby_people_mmrlv_list"));
		assertFalse(shows("vPager"));
		host.click("btn_find");
		assertTrue(shows("layout_find_contact"));
		host.click("btn_me");
		assertTrue(shows("layout_me_setting"));
		// Only the chosen tab button is selected.
		assertTrue(host.view("btn_me").isSelected());
		assertFalse(host.view("btn_find").isSelected());

		waitForMessage(otherSays("晚上一起吃饭吗"));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				// One pushed message moves the badge to 1 even while another tab is showing.
				return "1".equals(texts("unread_allmsg_count").get(0));
			}
		});
		host.click("btn_message");
		assertTrue(shows("conversationList"));
		assertFalse(shows("layout_me_setting"));

		// The back key is sent straight to the activity, and the host is pumped so its handling
		// runs before the check.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump();
		assertFalse(main.isFinishing()); // back only sends the app to the background
	}

	@Test
	public void theBadgeShowsAtMost99() {
		twoFriends();
		loginMe();
		// 100 messages from other are written straight into the local store, each with its own gid
		// and a rising createTime; the assertion below holds only if one more pushed message takes
		// the count past 99 and the badge then reads 99+ instead of the number.
		for (int i = 0; i < 100; i++) {
			Message old = new Message();
			old.gid = "old" + i;
			old.sender = other;
			old.receiver = me;
			old.type = "0";
			old.fileType = "0";
			old.content = "旧消息" + i;
			old.createTime = String.valueOf(1000L + i);
			old.status = "3";
			MessageDBManager.getManager().saveMessage(old);
		}
		waitForMessage(otherSays("第101条"));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return "99+".equals(texts("unread_allmsg_count").get(0));
			}
		});
	}

	@Test
	public void theFirstStartLoadsTheFriendsAndGroupsOfTheAccount() {
		twoFriends();
		// The group exists on the server before login, so it can reach the device only through the
		// sync after login.
		final String groupId = server.store.createGroup(other, "读书会", Arrays.asList(me)).getString("groupId");
		loginMe();
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return GroupDBManager.getManager().queryGroup(groupId) != null;
			}
		});

		assertEquals("乙", FriendDBManager.getManager().queryFriend(other).nick);
		assertEquals("0", FriendDBManager.getManager().queryFriend(other).friendType);
		assertEquals("读书会", GroupDBManager.getManager().queryGroup(groupId).name);
		// The members come back as other then me, the order of createGroup's creator and member
		// list.
		assertEquals(Arrays.asList(other, me), GroupMemberDBManager.getManager().queryMemberAccountList(groupId));
		// The first start leaves the is_frist_install entry set to true, under that exact key.
		assertEquals("true", ConfigDBManager.getManager().queryValue("is_frist_install"));
	}

	@Test
	public void laterStartsDoNotLoadThemAgain() {
		twoFriends();
		loginMe();
		// The third friend is added on the server after the first sync, so only a new full load
		// could bring it in.
		String third = newAccount("丙", "pw3");
		befriend(me, third);
		// the app starts again: what it saved stays
		host.closeAll();
		// Relaunching the host acts as a fresh app start; host.pass gives it time to reach
		// MainActivity.
		host = com.peltara.wx.host.AppHost.launch();
		host.pass(1.5);
		assertTrue(host.current() instanceof MainActivity);
		host.pass(1);
		assertNotNull(FriendDBManager.getManager().queryFriend(other));
		// other is still stored from the first start while third is absent, showing the second
		// start loaded nothing again.
		assertNull(FriendDBManager.getManager().queryFriend(third));
	}

	@Test
	public void bindsOnTheSocketThenGetsTheOfflineMessagesAndStartsTheLocating() {
		twoFriends();
		// Both messages are sent while me is offline, which the next assertion confirms.
		otherSays("你上线了吗");
		final String last = otherSays("看到回我");
		assertFalse(server.im.isOnline(me));
		loginMe();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm locating = alarms.peekNextScheduledAlarm();
		// The repeating location alarm fires every 300000 ms, five minutes, and targets
		// CycleLocateService.
		assertEquals(300000L, locating.getIntervalMs());
		assertEquals(CycleLocateService.class.getName(),
				shadowOf(locating.operation).getSavedIntent().getComponent().getClassName());

		waitForMessage(last); // asked for 3 s after the bind
		// Both offline messages are stored as new, and the server marks the last one as received
		// by me.
		assertEquals(2, MessageDBManager.getManager().countNewAll());
		assertTrue(server.store.isReceived(last, me));
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(texts("unread_allmsg_count").get(0));
			}
		});
	}

	@Test
	public void aNotificationOpensTheChatItIsAbout() {
		twoFriends();
		final String groupId = server.store.createGroup(other, "读书会", Arrays.asList(me)).getString("groupId");
		loginMe();
		host.back();
		// in the background: the device's front task is not the app's
		assertTrue(((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).isEmpty());

		waitForMessage(otherSays("明天见"));
		waitForMessage(otherSays("几点"));
		// Two messages from the same friend lead to one chat showing both, oldest first.
		tapNotification();
		assertTrue(host.current() instanceof FriendChatActivity);
		assertEquals("乙", texts("TITLE_TEXT").get(0));
		assertEquals(Arrays.asList("明天见", "几点"), texts("others_text"));

		// Leaving the chat and waiting for the group sync means the group is known locally before
		// the group message arrives.
		host.click("TOP_BACK_BUTTON");
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return GroupDBManager.getManager().queryGroup(groupId) != null;
			}
		});
		// A message to the group id must open GroupChatActivity titled with the group's name.
		waitForMessage(send(other, groupId, "1", "0", "这周读什么", null));
		tapNotification();
		assertTrue(host.current() instanceof GroupChatActivity);
		assertEquals("读书会", texts("TITLE_TEXT").get(0));
		assertEquals(Arrays.asList("这周读什么"), texts("others_text"));
	}

	private boolean shows(String name) {
		try {
			// host.view throws IllegalArgumentException when no such view is showing, which shows
			// maps to false.
			host.view(name);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
