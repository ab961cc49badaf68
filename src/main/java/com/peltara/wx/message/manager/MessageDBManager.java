/*
 * Keeps chat messages in WX_MESSAGE and answers history, unread and recent-chat queries. Most
 * queries treat an account's conversation as rows it sent, rows it received, and rows whose sender
 * is "system#" plus the account. Rows with status "3" are listed and counted as new, and
 * updateMessageToReaded moves them to "4". getRecentMessage builds chat list entries through
 * parsers from MessageParserFactory, and batchModifyAgree rewrites JSON content through
 * modifyMsgContent.
 */
package com.peltara.wx.message.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.ChatItem;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.SystemMsg;
import com.peltara.wx.message.parser.MessageParser;
import com.peltara.wx.message.parser.MessageParserFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageDBManager extends BaseDBManager<Message> {

	private static MessageDBManager manager;

	private MessageDBManager() {
		super(Message.class);
	}

	public static MessageDBManager getManager() {
		if (manager == null) {
			manager = new MessageDBManager();
		}
		return manager;
	}

	public void saveMessage(Message msg) {
		// Action messages are never stored; only other messages reach insert.
		if (!msg.isActionMessage()) {
			insert(msg);
		}
	}
	
	public List<Message> queryNewMessage(String receiver){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("receiver", receiver);
		map.put("status", "3");
		return queryList(map);
	}

	public List<Message> queryMessage(String sender, int pagenow) {
		String sql = "SELECT * FROM WX_MESSAGE where ( sender = ?   or   receiver = ? or sender=?)   order by createTime desc   LIMIT ?,? ";
		// Page 1 starts at offset 0 and page 3 at offset 40, each taking 20 rows.
		String[] params = new String[] { sender, sender, "system#" + sender, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		return queryList(sql, params);
	}

	public List<Message> queryMessage(String sender, String gid) {
		// Returns every conversation message whose gid is at least the given gid, newest first,
		// with no page limit.
		String sql = "SELECT * FROM WX_MESSAGE where ( sender = ?   or   receiver = ? or sender=?) and gid >= ?  order by createTime desc ";
		String[] params = new String[] { sender, sender, "system#" + sender, gid };
		return queryList(sql, params);
	}
	
	public List<Message> queryMessage(String sender, String gid,  int pagenow) {
		// Complements the query above: only messages with gid below the given one, paged 20 at a
		// time.
		String sql = "SELECT * FROM WX_MESSAGE where ( sender = ?   or   receiver = ? or sender=?) and gid < ?  order by createTime desc   LIMIT ?,? ";
		String[] params = new String[] { sender, sender, "system#" + sender, gid, String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		return queryList(sql, params);
	}
	
	public List<Message> queryMessage(String sender) {
		// Only outgoing rows, sent directly or under the "system#" prefix; messages received by
		// the account are not included.
		String[] params = new String[] { sender, "system#" + sender };
		String sql = "SELECT * FROM WX_MESSAGE where (sender =? or sender =?) order by createTime desc";
		return queryList(sql, params);
	}

	public List<Message> queryImageMessage(String sender, int pagenow) {
		String sql = "SELECT * FROM WX_MESSAGE where ( sender = ?   or   receiver = ?) AND fileType = ?  order by createTime desc   LIMIT ?,? ";
		String[] params = new String[] { sender, sender, "1", String.valueOf((pagenow - 1) * 20), String.valueOf(20) };
		return queryList(sql, params);
	}
	
	public void updateMessageToReaded(String sender) {
		// The status "3" guard means rows at any other status keep it.
		String sql = "update WX_MESSAGE set status = ? where (sender = ? or sender =?) and status = ?";
		execute(sql, new String[] { "4", sender, "system#" + sender, "3" });
	}

	public void updateStatusById(String gid, String status) {
		String sql = "update WX_MESSAGE set status = ? where gid = ? ";
		execute(sql, new String[] { status, gid });
	}

	public void resetSendingStatus() {
		String sql = "update WX_MESSAGE set status = ? where status = ? ";
		execute(sql, new String[] { "-2", "1" });
	}

	public List<ChatItem> getRecentMessage(String account) {
		List<ChatItem> list = new ArrayList<ChatItem>();
		Set<String> contactAccounts = new HashSet<String>();
		// Rows come newest first, so the first message seen for each pair of accounts is the
		// latest one in that conversation.
		List<Message> messages = queryList(null, "createTime desc", null);
		for (Message msg : messages) {
			String realSender = msg.sender;
			// A prefixed sender such as "system#bob" counts as "bob", so system rows fall into the
			// same conversation.
			if (msg.sender.indexOf("#") > -1) {
				realSender = msg.sender.substring(msg.sender.indexOf("#") + 1);
			}
			// Both orders are recorded, so a message from bob to ann and one from ann to bob map
			// to a single chat entry.
			String key1 = realSender + msg.receiver;
			String key2 = msg.receiver + realSender;
			if (!contactAccounts.contains(key1) && !contactAccounts.contains(key2)) {
				contactAccounts.add(key1);
				contactAccounts.add(key2);
				MessageParser messageParser = MessageParserFactory.getFactory().getMessageParser(msg.getMsgType());
				// A message with no parser has still marked its pair as seen, so that conversation
				// gets no entry at all.
				if (messageParser != null) {
					ChatItem chatItem = new ChatItem();
					// The decoded text replaces the content on the message object returned inside
					// the chat item.
					msg.setContent(messageParser.decodeContentToString(msg));
					chatItem.message = msg;
					chatItem.source = messageParser.decodeMessageSource(msg);
					list.add(chatItem);
				}
			}
		}
		return list;
	}

	public int countMessage(String type) {
		String sql = "SELECT count(gid)  FROM WX_MESSAGE where msgType =? and status =?";
		return count(sql, new String[] { type, "3" });
	}

	public int countNewBySender(String sender) {
		int i = 0;
		if (sender != null) {
			String sql = "SELECT count(gid)  FROM WX_MESSAGE where (sender =? or sender =?) and status =? ";
			i = count(sql, new String[] { sender, "system#" + sender, "3" });
		}
		return i;
	}

	public int countNewAll() {
		String sql = "SELECT count(gid)  FROM WX_MESSAGE where status =? ";
		return count(sql, new String[] { "3" });
	}

	public void modifyMsgContent(Message message) {
		String sql = "update WX_MESSAGE set content = ? where gid = ?";
		execute(sql, new String[] { message.getContent(), message.getGid() });
	}

	public void deleteById(String gid) {
		String sql = "delete from WX_MESSAGE where gid = ?";
		execute(sql, new String[] { gid });
	}

	public void deleteByType(String msgType) {
		String sql = "delete from WX_MESSAGE where   msgType = ?";
		execute(sql, new String[] { msgType });
	}

	public void deleteByAccount(String account) {
		// Removes everything sent by "bob", sent by "system#bob" or received by "bob", for account
		// "bob".
		String sql = "delete from WX_MESSAGE where (sender = ? or sender = ?) or receiver = ?";

		execute(sql, new String[] { account, "system#" + account, account });
	}

	public Message queryMessageById(String gid) {
		return get(gid);
	}

	public void batchModifyAgree(String sourceAccount, String msgType) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", msgType);				
		// Filters on the column named type; each matching row's content is parsed as JSON.
		List<Message> list = queryList(map);
		for (Message m : list) {
			JSONObject data = JSON.parseObject(m.getContent());
			// Only entries from sourceAccount with no handle result yet are marked agreed; entries
			// that already have a result keep it.
			if (sourceAccount.equals(data.get("sourceAccount")) && data.get(SystemMsg.HANDLE_RESULT) == null) {
				data.put(SystemMsg.HANDLE_RESULT, SystemMsg.RESULT_AGREE);
				m.setContent(JSON.toJSONString(data));
				modifyMsgContent(m);
			}
		}
	}
	
	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
