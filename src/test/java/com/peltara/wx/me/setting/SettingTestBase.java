package com.peltara.wx.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.host.AppTestBase;
import com.peltara.wx.message.manager.MessageDBManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the settings tests share: the settings screen of a logged-in account (bound on the IM socket), and a
 * chat message another person sends through the server.
 */
public abstract class SettingTestBase extends AppTestBase {

	protected void openSettings(final String account) {
		login(account, "secret1");
		waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return server.im.isOnline(account);
			}
		});
		host.click("btn_me");
		host.click("layout_me_setting");
		assertTrue(host.current() instanceof SettingActivity);
	}

	/** from sends a text to `to` (as the chat screen does) and it has arrived */
	protected void chat(String from, final String to, String text) {
		chatFile(from, to, "0", text, null);
	}

	/** a message of that file type ("0" text, "2" voice: content the seconds, file its key) */
	protected void chatFile(String from, final String to, String fileType, String content, String file) {
		final int before = MessageDBManager.getManager().countNewAll();
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("sender", from);
		p.put("receiver", to);
		p.put("type", "0");
		p.put("fileType", fileType);
		p.put("content", content);
		p.put("file", file);
		p.put("mid", String.valueOf(System.currentTimeMillis()));
		assertEquals("200", JSON.parseObject(HttpAPIRequester.httpPost(URLConstant.MESSAGE_SEND_URL, p)).getString("ret"));
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return MessageDBManager.getManager().countNewAll() > before;
			}
		});
		host.pass(0.3);
	}
}
