/*
 * Pushes notices from "system" to my account over the IM socket, then checks the 消息 tab. It
 * expects one 系统消息 row with an unread label of 2. Opening that row must list both notices and
 * leave no new "system" messages in MessageDBManager. A notice that arrives while the list is open
 * must be added to it and stored with status "4". notice() gives each message a fresh id from the
 * server store and returns it, so the test can look the message up afterwards.
 */
package com.peltara.wx.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.messaging.entity.Message;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The system messages: the 系统消息 row of the 消息 tab opens their list, which marks them read
 * and takes new ones as they come.
 */
public class SystemMessageActivityTest extends ChatTestBase {

	@Test
	public void listsTheSystemMessagesAndMarksThemRead() {
		twoFriends();
		loginMe();
		waitForMessage(notice("4", "系统将于今晚维护"));
		// The second notice has a different type and a JSON body, yet both fall under the one
		// system row, so the label reads "2".
		waitForMessage(notice("104", "{\"groupId\":\"1\",\"groupName\":\"老同学\"}"));
		messageTab();
		// The tab can show before its rows are filled, so the test polls (limit 10) until at least
		// one row is there.
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return texts("senderName").size() > 0;
			}
		});
		assertEquals(Arrays.asList("系统消息"), texts("senderName"));
		assertEquals(Arrays.asList("2"), texts("item_newmsg_label"));

		host.item("conversationList", 0);
		assertTrue(host.current() instanceof SystemMessageActivity);
		assertEquals(2, texts("content").size());
		assertTrue(texts("content").contains("系统将于今晚维护"));
		assertEquals(0, MessageDBManager.getManager().countNewBySender("system"));

		final String mid = notice("4", "维护已完成");
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return texts("content").contains("维护已完成");
			}
		});
		// The notice is looked up by the id notice() returned.
		assertEquals("4", MessageDBManager.getManager().queryMessageById(mid).status);
	}

	/** a notice the server pushes to me over the IM socket, from "system" */
	private String notice(String type, String content) {
		Message message = new Message();
		message.setMid(server.store.nextMessageId());
		message.setSender("system");
		message.setReceiver(me);
		message.setType(type);
		message.setContent(content);
		message.setFileType("0");
		message.setCreateTime(String.valueOf(System.currentTimeMillis()));
		// The push must report true; a failed push stops the test here rather than leaving
		// waitForMessage to time out.
		assertTrue(server.im.push(me, message));
		return message.getMid();
	}
}
