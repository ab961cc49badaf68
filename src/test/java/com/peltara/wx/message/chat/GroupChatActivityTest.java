/*
 * Drives the group chat screen end to end. aGroupOfThree has another account create a group with
 * me and a third account on the test server, then waits until the group is in the local group
 * table. Each test then pushes group messages and reads the texts shown in the conversation list
 * and the chat screen. The first test also sends a reply and inspects the last message queued
 * offline for the third member. The second checks that a private message arriving while the group
 * is open stays out of the group's lists.
 */
package com.peltara.wx.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;
import com.peltara.wx.message.ChatTestBase;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.messaging.entity.Message;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The group chat: the members' messages with their names, mine sent to the group (each other member
 * gets it from the group), only this group's messages on its screen.
 */
public class GroupChatActivityTest extends ChatTestBase {

	/**
	 * Set by aGroupOfThree, so every test must call it before using this field or groupId.
	 */
	private String third;
	private String groupId;

	private void aGroupOfThree() {
		twoFriends();
		third = newAccount("丙", "pw3");
		// other creates the group with me and third as members; the id is read from the JSON the
		// store returns.
		groupId = server.store.createGroup(other, "周末徒步", Arrays.asList(me, third)).getString("groupId");
		loginMe();
		// Login has to bring the group into GroupDBManager before any group message is sent, so
		// the test waits here (limit 5) until queryGroup finds it.
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return GroupDBManager.getManager().queryGroup(groupId) != null;
			}
		});
	}

	@Test
	public void showsTheMembersMessagesAndSendsMineToTheGroup() {
		aGroupOfThree();
		waitForMessage(send(other, groupId, "1", "0", "大家好", null));
		openFirstConversation();
		host.back();
		// The group name stands in the sender column, and the preview carries the poster's name
		// before the text, as "乙:大家好".
		assertEquals(Arrays.asList("周末徒步"), texts("senderName"));
		assertEquals(Arrays.asList("乙:大家好"), texts("msgPreview"));
		host.item("conversationList", 0);

		assertEquals("周末徒步", texts("TITLE_TEXT").get(0));
		assertEquals(Arrays.asList("乙"), texts("othersName"));
		assertEquals(Arrays.asList("大家好"), texts("others_text"));
		host.type("messageEditText", "我报名");
		host.click("sendMessageButton");
		// Waits until my message to the group reaches status "2" before reading my bubble or the
		// server's queue.
		waitForStatus(groupId, "2");

		assertEquals(Arrays.asList("我报名"), texts("my_text"));
		List<Message> toThird = server.store.takeOffline(third);
		// The last queued message is the one just sent. Its sender is the group id, not my
		// account, and its JSON content holds both the text and a sender object named "甲".
		Message mine = toThird.get(toThird.size() - 1);
		assertEquals(groupId, mine.getSender());
		assertEquals("2", mine.getType());
		JSONObject content = JSON.parseObject(mine.getContent());
		assertEquals("我报名", content.getString("content"));
		assertEquals("甲", content.getJSONObject("sender").getString("name"));

		host.click("TOP_RIGHT_BUTTON");
		assertTrue(host.current() instanceof GroupDetailActivity);
	}

	@Test
	public void otherChatsDoNotShowUpInTheGroup() {
		aGroupOfThree();
		waitForMessage(send(other, groupId, "1", "0", "集合", null));
		openFirstConversation();

		// A private message from other arrives while the group is on screen. The group's lists
		// still hold only the two group messages, in arrival order, with their senders' names.
		waitForMessage(otherSays("私聊一句"));
		waitForMessage(send(third, groupId, "1", "0", "到了", null));
		assertEquals(Arrays.asList("集合", "到了"), texts("others_text"));
		assertEquals(Arrays.asList("乙", "丙"), texts("othersName"));
	}
}
