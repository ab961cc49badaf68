/*
 * Converts SentBody, ReplyBody and Message to and from one-line JSON. Each text method builds an
 * insertion-ordered JSONObject that starts with the kind tag, so fields appear in the order they
 * are put. parse reads the kind and rebuilds the matching object, and returns null for any other
 * kind. The entity classes call the package-private text methods from toString, and MessageDecoder
 * calls parse on each separated frame.
 */
package com.peltara.wx.messaging.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 长连接的报文文本，两端(客户端的MessageDecoder和服务端)只用这里的定义。
 * 每个对象写成一行JSON，"kind"说明是哪一种：
 * <pre>
 * {"kind":"sent","key":"client_bind","data":{"account":"10000001","deviceId":"..."}}
 * {"kind":"reply","key":"client_bind","code":"200"}
 * {"kind":"message","mid":"1","sender":"10000002","receiver":"10000001","type":"0","content":"你好","fileType":"0","createTime":"1430000000000"}
 * </pre>
 * 值为null的字段不写出。报文之间以Config.message.MESSAGE_SEPARATE(0x08)分隔，JSON把控制字符转义成\b等，
 * 所以文本中不会出现该字节。
 */
public final class WireText {

	public static final String KIND = "kind";
	public static final String KIND_SENT = "sent";
	public static final String KIND_REPLY = "reply";
	public static final String KIND_MESSAGE = "message";

	private WireText() {
	}

	static String text(SentBody body) {
		// Passing true makes fastjson use an ordered map, so "kind" is written first, as in the
		// examples above.
		JSONObject json = new JSONObject(true);
		json.put(KIND, KIND_SENT);
		json.put("key", body.getKey());
		// The map is written as a nested object; an empty map gives "data":{}.
		json.put("data", body.getData());
		return json.toJSONString();
	}

	static String text(ReplyBody reply) {
		JSONObject json = new JSONObject(true);
		json.put(KIND, KIND_REPLY);
		json.put("key", reply.getKey());
		json.put("code", reply.getCode());
		return json.toJSONString();
	}

	static String text(Message message) {
		JSONObject json = new JSONObject(true);
		json.put(KIND, KIND_MESSAGE);
		json.put("mid", message.getMid());
		json.put("sender", message.getSender());
		json.put("receiver", message.getReceiver());
		json.put("type", message.getType());
		json.put("title", message.getTitle());
		json.put("content", message.getContent());
		json.put("file", message.getFile());
		json.put("fileType", message.getFileType());
		json.put("createTime", message.getCreateTime());
		return json.toJSONString();
	}

	/**
	 * 还原一条报文：SentBody、ReplyBody或Message；空文本或不认识的kind返回null
	 */
	public static Object parse(String text) {
		// fastjson returns null for empty text, which the check below handles; text that is not
		// valid JSON throws from this call instead.
		JSONObject json = JSON.parseObject(text);
		if (json == null) {
			return null;
		}
		String kind = json.getString(KIND);
		if (KIND_SENT.equals(kind)) {
			SentBody body = new SentBody();
			body.setKey(json.getString("key"));
			JSONObject data = json.getJSONObject("data");
			if (data != null) {
				for (String k : data.keySet()) {
					// Values are read with getString, so a numeric value such as 1 arrives as the
					// string "1".
					body.put(k, data.getString(k));
				}
			}
			return body;
		}
		if (KIND_REPLY.equals(kind)) {
			ReplyBody reply = new ReplyBody();
			reply.setKey(json.getString("key"));
			reply.setCode(json.getString("code"));
			return reply;
		}
		if (KIND_MESSAGE.equals(kind)) {
			Message message = new Message();
			message.setMid(json.getString("mid"));
			message.setSender(json.getString("sender"));
			message.setReceiver(json.getString("receiver"));
			message.setType(json.getString("type"));
			message.setTitle(json.getString("title"));
			message.setContent(json.getString("content"));
			message.setFile(json.getString("file"));
			message.setFileType(json.getString("fileType"));
			message.setCreateTime(json.getString("createTime"));
			return message;
		}
		// A missing or unknown kind ends here; MessageDecoder then drops the frame without passing
		// anything on.
		return null;
	}
}
