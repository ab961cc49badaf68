/*
 * Stand-in for the app's servers (stubs/server, test scope, never part of the app): the IM socket.
 */
package stubserver;

import com.peltara.wx.config.Config;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.messaging.entity.Message;
import com.peltara.wx.messaging.entity.ReplyBody;
import com.peltara.wx.messaging.entity.SentBody;
import com.peltara.wx.nio.filter.codec.MessageCodecFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM socket of the stand-in server: MINA with the app's own codec (frames of WireText ended by 0x08).
 * Answers the client's SentBody keys and pushes messages to bound accounts.
 * <ul>
 * <li>client_bind {account, deviceId, ...}: binds the session to the account, replies ReplyBody code 200. A
 * session of the same account from another deviceId is forced offline: it gets a Message of type
 * {@link #TYPE_FORCED_OFFLINE} and is closed. An older session of the same device is just closed.</li>
 * <li>client_logout: unbinds; client_heartbeat: nothing to do.</li>
 * <li>client_get_offline_message {account}: pushes the messages queued while the account was offline.</li>
 * <li>client_cycle_location {account, latitude, longitude, location}: stores the position.</li>
 * </ul>
 */
public class ImSocket extends IoHandlerAdapter {

	/**
	 * The forced-offline push: Config.message.TYPE_OFFLINE ("999"), the type the client's receiver checks
	 * (ImMessageBroadcastReceiverListener.filterMessage) and handler.properties maps to
	 * TypeForkOfflineMessageHandler.
	 */
	public static final String TYPE_FORCED_OFFLINE = Config.message.TYPE_OFFLINE;

	private static final String ACCOUNT = "account";
	private static final String DEVICE_ID = "deviceId";

	private final StubServer server;
	private final Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
	private NioSocketAcceptor acceptor;

	ImSocket(StubServer server) {
		this.server = server;
	}

	void start(String host, int port) throws IOException {
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress(host, port));
	}

	void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			for (IoSession session : acceptor.getManagedSessions().values()) {
				session.closeNow();
			}
			acceptor.dispose(true);
			acceptor = null;
		}
		sessions.clear();
	}

	/** true when the account is bound on a connected session */
	public boolean isOnline(String account) {
		IoSession session = account == null ? null : sessions.get(account);
		return session != null && session.isConnected();
	}

	/** writes the message to the account's session; false when it is not online */
	public boolean push(String account, Message message) {
		IoSession session = account == null ? null : sessions.get(account);
		if (session == null || !session.isConnected()) {
			return false;
		}
		session.write(message);
		return true;
	}

	@Override
	public void messageReceived(IoSession session, Object object) throws Exception {
		if (!(object instanceof SentBody)) {
			return;
		}
		SentBody body = (SentBody) object;
		String key = body.getKey();
		if (Config.RequestKey.client_bind.equals(key)) {
			bind(session, body);
		} else if (Config.RequestKey.client_logout.equals(key)) {
			String account = (String) session.removeAttribute(ACCOUNT);
			if (account != null) {
				sessions.remove(account, session);
			}
		} else if (Config.RequestKey.client_get_offline_message.equals(key)) {
			String account = body.get(ACCOUNT) != null ? body.get(ACCOUNT) : (String) session.getAttribute(ACCOUNT);
			List<Message> queued = server.store.takeOffline(account);
			for (Message message : queued) {
				session.write(message);
			}
		} else if ("client_cycle_location".equals(key)) {
			server.store.setLocation(body.get(ACCOUNT), Double.parseDouble(body.get("latitude")),
					Double.parseDouble(body.get("longitude")), body.get("location"));
		}
		// client_heartbeat: the write itself keeps the session alive
	}

	private void bind(IoSession session, SentBody body) {
		String account = body.get(ACCOUNT);
		String deviceId = body.get(DEVICE_ID);
		ReplyBody reply = new ReplyBody();
		reply.setKey(Config.RequestKey.client_bind);
		if (Api.empty(account)) {
			reply.setCode(Config.ReturnCode.CODE_206);
			session.write(reply);
			return;
		}
		// the same session bound to another account before
		String before = (String) session.getAttribute(ACCOUNT);
		if (before != null && !before.equals(account)) {
			sessions.remove(before, session);
		}
		IoSession old = sessions.get(account);
		if (old != null && old.getId() != session.getId()) {
			String oldDevice = (String) old.getAttribute(DEVICE_ID);
			if (oldDevice != null && !oldDevice.equals(deviceId)) {
				Message offline = new Message();
				offline.setMid(server.store.nextMessageId());
				offline.setSender("system");
				offline.setReceiver(account);
				offline.setType(TYPE_FORCED_OFFLINE);
				offline.setContent("您的账号已在其他设备登录");
				offline.setFileType(CodeConstant.MessageFileType.TYPE_TEXT);
				offline.setCreateTime(String.valueOf(System.currentTimeMillis()));
				old.write(offline);
				old.closeOnFlush();
				System.out.println("im " + account + " forced offline on " + old.getRemoteAddress());
			} else {
				old.closeNow();
			}
		}
		session.setAttribute(ACCOUNT, account);
		session.setAttribute(DEVICE_ID, deviceId);
		sessions.put(account, session);
		System.out.println("im " + account + " bound on " + session.getRemoteAddress());
		reply.setCode(Config.ReturnCode.CODE_200);
		session.write(reply);
		friendOnline(account);
	}

	/**
	 * Type 901 (CodeConstant.MessageType.TYPE_901) to each online friend of an account that bound:
	 * {"sourceAccount": account}; an action message, nothing is queued for offline friends.
	 */
	private void friendOnline(String account) {
		for (com.alibaba.fastjson.JSONObject friend : server.store.friends(account)) {
			String friendAccount = friend.getString("account");
			com.alibaba.fastjson.JSONObject back = server.store.relation(friendAccount, account);
			if (CodeConstant.FriendType.TYPE_FRIEND.equals(friend.getString("friendType")) && back != null
					&& CodeConstant.FriendType.TYPE_FRIEND.equals(back.getString("friendType"))) {
				Message online = new Message();
				online.setMid(server.store.nextMessageId());
				online.setSender("system");
				online.setReceiver(friendAccount);
				online.setType(CodeConstant.MessageType.TYPE_901);
				online.setContent("{\"sourceAccount\":\"" + account + "\"}");
				online.setFileType(CodeConstant.MessageFileType.TYPE_TEXT);
				online.setCreateTime(String.valueOf(System.currentTimeMillis()));
				push(friendAccount, online);
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		String account = (String) session.getAttribute(ACCOUNT);
		if (account != null) {
			sessions.remove(account, session);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		System.out.println("im " + session.getRemoteAddress() + ": " + cause);
	}
}
