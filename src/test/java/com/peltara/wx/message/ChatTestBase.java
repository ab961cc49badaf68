package com.peltara.wx.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Message;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.message.manager.MessageDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the messaging tests share: two accounts that are friends (the signed-in "me" and the other side,
 * who acts through the stand-in server's HTTP API), the other side's sends, and small readers of the
 * screen and the local database.
 */
public abstract class ChatTestBase extends AppTestBase {

	protected String me;
	protected String other;

	/** "me" (甲) and the other side (乙), friends of each other on the server */
	protected void twoFriends() {
		me = newAccount("甲", "pw-me");
		other = newAccount("乙", "pw-other");
		befriend(me, other);
	}

	protected static void befriend(String a, String b) {
		server.store.setRelation(a, b, CodeConstant.FriendType.TYPE_FRIEND);
		server.store.setRelation(b, a, CodeConstant.FriendType.TYPE_FRIEND);
	}

	/** from the app's start to the main screen, signed in as "me", bound on the IM socket */
	protected void loginMe() {
		login(me, "pw-me");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(me);
			}
		});
	}

	/** a message sent by another account through sendMessage.do, as its app sends it; returns the server's id */
	protected static String send(String from, String to, String type, String fileType, String content, String file) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("sender", from);
		p.put("receiver", to);
		p.put("type", type);
		p.put("fileType", fileType);
		p.put("content", content);
		p.put("file", file);
		p.put("mid", String.valueOf(System.currentTimeMillis()));
		return JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MESSAGE_SEND_URL, p)).getJSONObject("data")
				.getString("id");
	}

	/** a text from the other side to me */
	protected String otherSays(String text) {
		return send(other, me, CodeConstant.MessageType.TYPE_FRIEND_CHAT, CodeConstant.MessageFileType.TYPE_TEXT, text, null);
	}

	/** waits until the local database holds the message with this server id */
	protected void waitForMessage(final String gid) {
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return MessageDBManager.getManager().queryMessageById(gid) != null;
			}
		});
	}

	/** the 消息 tab, once it has loaded its list (a message that comes meanwhile may be lost in the load) */
	protected void messageTab() {
		host.click("btn_message");
		try {
			settle();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** waits for a notification, then taps the latest */
	protected void tapNotification() {
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return !host.shownNotifications().isEmpty();
			}
		});
		try {
			host.notification();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the 消息 tab, then its first conversation */
	protected void openFirstConversation() {
		messageTab();
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ListView) host.view("conversationList")).getAdapter().getCount() > 0;
			}
		});
		host.item("conversationList", 0);
	}

	/** the local messages of the conversation with an account, newest first */
	protected static List<Message> history(String account) {
		return MessageDBManager.getManager().queryMessage(account, 1);
	}

	/** waits until my newest message to the account has the status (e.g. "2" sent) */
	protected void waitForStatus(final String account, final String status) {
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return status.equals(history(account).get(0).status);
			}
		});
	}

	/** the texts of the shown views with this id, in screen order (a showing dialog's first) */
	protected List<String> texts(String idName) {
		List<String> texts = new ArrayList<String>();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), idName, texts);
		}
		collect(host.current().getWindow().getDecorView(), idName, texts);
		return texts;
	}

	private static void collect(View v, String idName, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && v.getId() != View.NO_ID && idName.equals(name(v))) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), idName, texts);
			}
		}
	}

	private static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** the first view of a type under a view, or null */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
