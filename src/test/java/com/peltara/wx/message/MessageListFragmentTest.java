/*
 * Opens the 消息 tab as "me", has other accounts send texts through the server, and reads the
 * conversation rows back with texts by view id name. waitForRows polls until the senderName texts
 * equal the expected order, so each assertion after it sees a settled list.
 */
package com.peltara.wx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltara.wx.find.contact.AddCenterActivity;
import com.peltara.wx.message.chat.FriendChatActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The 消息 tab: one row per conversation, newest first, with its unread count; a new message moves
 * its row to the top. Deleting a conversation.
 */
public class MessageListFragmentTest extends ChatTestBase {

	@Test
	public void listsTheConversationsNewestFirstWithTheirUnreadCounts() {
		twoFriends();
		String third = newAccount("丙", "pw3");
		befriend(me, third);
		loginMe();
		messageTab();

		// Each send is awaited in the local database before the next one, so 丙's text is newer and
		// its row ends up above 乙's.
		waitForMessage(otherSays("早"));
		waitForMessage(send(third, me, "0", "0", "中午好", null));
		waitForRows(Arrays.asList("丙", "乙"));
		assertEquals(Arrays.asList("中午好", "早"), texts("msgPreview"));
		assertEquals(Arrays.asList("1", "1"), texts("item_newmsg_label"));

		waitForMessage(otherSays("在吗"));
		waitForRows(Arrays.asList("乙", "丙"));
		// The second text from 乙 moves that row to the top and raises its count to 2; the total
		// badge is 2 plus 1 from 丙, which makes 3.
		assertEquals(Arrays.asList("2", "1"), texts("item_newmsg_label"));
		assertEquals("3", texts("unread_allmsg_count").get(0));

		host.item("conversationList", 0);
		assertTrue(host.current() instanceof FriendChatActivity);
		host.click("TOP_BACK_BUTTON");
		// Opening 乙's chat and coming back clears its count, leaving only 丙's 1.
		assertEquals(Arrays.asList("1"), texts("item_newmsg_label"));

		host.click("TOP_RIGHT_BUTTON_ADD");
		host.menu("action_add_friend");
		assertTrue(host.current() instanceof AddCenterActivity);
	}

	@Test
	public void deletesAConversationAfterConfirming() {
		twoFriends();
		loginMe();
		waitForMessage(otherSays("删了吧"));
		messageTab();
		waitForRows(Arrays.asList("乙"));

		host.longItem("conversationList", 0);
		host.click("dialog_custom_left"); // 取消
		assertEquals(Arrays.asList("乙"), texts("senderName"));

		host.longItem("conversationList", 0);
		assertEquals("确定删除该聊天记录吗？", texts("dialog_custom_message").get(0));
		host.click("dialog_custom_right");
		assertEquals(Arrays.asList(), texts("senderName"));
		// Confirming removes the row and also the local messages with 乙, not only the list entry.
		assertEquals(0, history(other).size());
	}

	private void waitForRows(final java.util.List<String> names) {
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return names.equals(texts("senderName"));
			}
		});
	}
}
