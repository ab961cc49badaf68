/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the messaging endpoints.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.messaging.entity.Message;

import java.util.List;
import java.util.Map;

/**
 * Messaging endpoints of the stand-in server: messaging/sendMessage (store, then push over the IM socket to a
 * bound receiver, else queue for client_get_offline_message) and messaging/receivedMessage (the receipt).
 */
public class MessagingApi extends Api {

	public MessagingApi(StubServer server) {
		super(server);
	}

	@Override
	protected JSONObject call(String path, Map<String, String> p) {
		switch (path) {
		case "messaging/sendMessage.do":
			return sendMessage(p);
		case "messaging/receivedMessage.do":
			store.markReceived(p.get("mid"), p.get("receiver"));
			return ok(null);
		default:
			return null;
		}
	}

	/**
	 * type "1" (to a group, receiver = groupId) reaches every other member as type "2" with the group as
	 * sender and content {"content": ..., "sender": {account, name, nick, icon, remark}}; any other type
	 * reaches the receiver as sent. Success is ret "200" with data {id, createTime}.
	 */
	private JSONObject sendMessage(Map<String, String> p) {
		String sender = p.get("sender");
		String receiver = p.get("receiver");
		String type = empty(p.get("type")) ? CodeConstant.MessageType.TYPE_FRIEND_CHAT : p.get("type");
		if (empty(sender) || empty(receiver)) {
			return reply(CodeConstant.ReturnCode.ret_req_param_error, null);
		}
		String mid = store.nextMessageId();
		String createTime = String.valueOf(System.currentTimeMillis());
		if (CodeConstant.MessageType.TYPE_TO_GROUP.equals(type)) {
			List<JSONObject> members = store.members(receiver);
			JSONObject self = null;
			for (JSONObject m : members) {
				if (sender.equals(m.getString("account"))) {
					self = m;
				}
			}
			if (store.group(receiver) == null || self == null) {
				return reply(CodeConstant.ReturnCode.ret_message_send_faild, null);
			}
			JSONObject from = store.profile(sender);
			JSONObject senderJson = new JSONObject(true);
			senderJson.put("account", sender);
			senderJson.put("name", from == null ? sender : from.getString("nick"));
			senderJson.put("nick", from == null ? sender : from.getString("nick"));
			senderJson.put("icon", from == null ? null : from.getString("icon"));
			senderJson.put("remark", self.getString("remark"));
			JSONObject content = new JSONObject(true);
			content.put("content", p.get("content"));
			content.put("sender", senderJson);
			for (JSONObject m : members) {
				if (!sender.equals(m.getString("account"))) {
					deliver(message(mid, receiver, m.getString("account"), CodeConstant.MessageType.TYPE_FROM_GROUP,
							content.toJSONString(), createTime, p));
				}
			}
		} else {
			if (store.user(receiver) == null) {
				return reply(CodeConstant.ReturnCode.ret_message_send_faild, null);
			}
			JSONObject relation = store.relation(receiver, sender);
			if (relation != null && (CodeConstant.FriendType.TYPE_BLACKLIST.equals(relation.getString("friendType"))
					|| CodeConstant.FriendType.TYPE_REPORT_AND_BLACKLIST.equals(relation.getString("friendType")))) {
				return reply(CodeConstant.ReturnCode.ret_blacklist, null);
			}
			deliver(message(mid, sender, receiver, type, p.get("content"), createTime, p));
		}
		JSONObject data = new JSONObject(true);
		data.put("id", mid);
		data.put("createTime", createTime);
		return reply(CodeConstant.ReturnCode.ret_message_send_success, data);
	}

	private static Message message(String mid, String sender, String receiver, String type, String content,
			String createTime, Map<String, String> p) {
		Message message = new Message();
		message.setMid(mid);
		message.setSender(sender);
		message.setReceiver(receiver);
		message.setType(type);
		message.setTitle(p.get("title"));
		message.setContent(content);
		message.setFile(p.get("file"));
		message.setFileType(p.get("fileType"));
		message.setCreateTime(createTime);
		return message;
	}

	private void deliver(Message message) {
		store.addMessage(message);
		if (!server.im.push(message.getReceiver(), message)) {
			store.queueOffline(message.getReceiver(), message);
		}
	}
}
