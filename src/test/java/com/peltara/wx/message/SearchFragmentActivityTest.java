/*
 * Signs in as "me" with a friend 乙 and a group that 乙 owns, receives two texts, then types queries
 * into the search box and reads the result rows by the nick and content view ids. The query 乙
 * matches both the contact and the group name, a word from a message yields one history row, and
 * an unmatched word shows tv_no_result.
 */
package com.peltara.wx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.peltara.wx.entity.Message;
import com.peltara.wx.message.chat.FriendChatActivity;
import com.peltara.wx.message.chat.GroupChatActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * Searching contacts, groups and chat history from the 消息 tab; a result opens its chat.
 */
public class SearchFragmentActivityTest extends ChatTestBase {

	@Test
	public void findsContactsGroupsAndMessagesAndOpensTheChatOfAResult() {
		twoFriends();
		final String groupId = server.store.createGroup(other, "乙的读书会", Arrays.asList(me)).getString("groupId");
		loginMe();
		otherSays("周末去爬山");
		waitForMessage(otherSays("带上水"));
		host.click("btn_message");
		host.click("ll_common_serach");

		host.type("etSearch", "乙");
		assertEquals(Arrays.asList("乙", "乙的读书会"), texts("nick"));
		host.type("etSearch", "爬山");
		assertEquals(Arrays.asList("乙"), texts("nick"));
		assertEquals(Arrays.asList("1条相关的聊天记录"), texts("content"));
		host.type("etSearch", "没有这句话");
		assertEquals(View.VISIBLE, host.view("tv_no_result").getVisibility());

		host.type("etSearch", "乙");
		// Row 1 is the group, after the contact, in the order that the earlier assertion on nick
		// fixed.
		host.item("mListView", 1);
		assertTrue(host.current() instanceof GroupChatActivity);
		assertEquals("乙的读书会", texts("TITLE_TEXT").get(0));
		host.click("TOP_BACK_BUTTON");

		host.click("ll_common_serach");
		host.type("etSearch", "爬山");
		host.item("mListView", 0);
		assertTrue(host.current() instanceof FriendChatActivity);
		ListView chat = (ListView) host.view("chat_list");
		// opened at the message found (nothing before it)
		assertEquals("周末去爬山", ((Message) chat.getAdapter().getItem(1)).content);
	}
}
