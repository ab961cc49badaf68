/*
 * Maps a message received from the messaging layer onto the app's local entities. transform and
 * transformNotice copy the same fields into a Message or a Notice, and transformFriend makes a
 * placeholder stranger contact from the sender. Each call builds a new object.
 */
package com.peltara.wx.common.util;

import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.Notice;

/**
 * 把长连接收到的消息(messaging.entity.Message)转换为本地实体
 */
public class MessageUtil {

	/**
	 * 转换为本地消息，服务端消息id作为本地gid，状态为未读
	 */
	public static Message transform(com.peltara.wx.messaging.entity.Message message) {
		Message msg = new Message();
		// The server's mid becomes the local gid.
		msg.gid = message.getMid();
		msg.sender = message.getSender();
		msg.receiver = message.getReceiver();
		msg.type = message.getType();
		msg.title = message.getTitle();
		msg.content = message.getContent();
		msg.file = message.getFile();
		msg.fileType = message.getFileType();
		msg.createTime = message.getCreateTime();
		// Every converted copy starts unread, whatever its state on the server.
		msg.status = CodeConstant.MessageStatus.STATUS_NO_READ;
		return msg;
	}

	/**
	 * 转换为本地公告(8开头的消息类型)
	 */
	public static Notice transformNotice(com.peltara.wx.messaging.entity.Message message) {
		Notice notice = new Notice();
		notice.gid = message.getMid();
		notice.sender = message.getSender();
		notice.receiver = message.getReceiver();
		notice.type = message.getType();
		notice.title = message.getTitle();
		notice.content = message.getContent();
		notice.file = message.getFile();
		notice.fileType = message.getFileType();
		notice.createTime = message.getCreateTime();
		notice.status = CodeConstant.MessageStatus.STATUS_NO_READ;
		return notice;
	}

	/**
	 * 陌生人发来消息时先保存的联系人，只有账号；完整资料随后由ContactsManager从服务端取回
	 */
	public static Friends transformFriend(com.peltara.wx.messaging.entity.Message message) {
		Friends friend = new Friends();
		friend.account = message.getSender();
		// Only the account and the stranger type are set; every other field keeps its default.
		friend.friendType = CodeConstant.FriendType.TYPE_STRANGER;
		return friend;
	}
}
