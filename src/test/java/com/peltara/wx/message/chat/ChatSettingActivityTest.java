/*
 * Reaches a friend's chat settings through the first conversation and TOP_RIGHT_BUTTON, then
 * exercises each entry. The remark test waits on the server's relation record before it checks the
 * chat title and the local friend record. The other test opens search, the report screen and the
 * clear-history dialog in turn, going back to the settings after the first two.
 */
package com.peltara.wx.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltara.wx.me.setting.ReportSubmitActivity;
import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.SearchFragmentActivity;
import com.peltara.wx.message.manager.FriendDBManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The chat settings of a friend: the remark (kept locally and on the server), searching and
 * clearing the history, reporting the friend.
 */
public class ChatSettingActivityTest extends ChatTestBase {

	@Test
	public void setsTheFriendsRemark() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("我换号了"));
		openFirstConversation();
		host.click("TOP_RIGHT_BUTTON");
		assertEquals("乙", texts("label_chat_remark").get(0));

		host.click("layout_chat_edit_remark");
		assertEquals("乙", texts("textInput").get(0));
		host.type("textInput", "大学同学乙");
		host.click("button1");
		// The remark is checked on the server first. Only after that does the test expect the chat
		// screen to be showing, with the same remark in its title and in the local friend record.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return "大学同学乙".equals(server.store.relation(me, other).getString("remark"));
			}
		});

		assertTrue(host.current() instanceof FriendChatActivity);
		assertEquals("大学同学乙", texts("TITLE_TEXT").get(0));
		assertEquals("大学同学乙", FriendDBManager.getManager().queryFriend(other).remark);
	}

	@Test
	public void searchesClearsAndReports() {
		twoFriends();
		loginMe();
		otherSays("上次的照片");
		waitForMessage(otherSays("发我一下"));
		openFirstConversation();
		host.click("TOP_RIGHT_BUTTON");

		host.click("layout_chat_search_message");
		assertTrue(host.current() instanceof SearchFragmentActivity);
		host.type("etSearch", "照片");
		assertEquals(Arrays.asList("乙"), texts("nick"));
		host.click("TOP_BACK_BUTTON");

		host.click("layout_chat_report");
		assertTrue(host.current() instanceof ReportSubmitActivity);
		// The report screen gets the friend as object type "0" with the account as object id,
		// unlike the group ("1") and article ("2") reports.
		assertEquals("0", host.current().getIntent().getStringExtra("object_type"));
		assertEquals(other, host.current().getIntent().getStringExtra("object_id"));
		host.click("TOP_BACK_BUTTON");

		host.click("layout_chat_clear_message");
		host.click("dialog_custom_right");
		// Confirming the clear leaves the chat open but empties both the local history and the
		// shown texts from 乙.
		assertEquals(0, history(other).size());
		assertTrue(host.current() instanceof FriendChatActivity);
		assertEquals(Arrays.asList(), texts("others_text"));
	}
}
