/*
 * Plays the online sound, then reads sourceAccount from the message's JSON content and sets that
 * friend's online status to "1" in the friend database.
 */
package com.peltara.wx.message.handler;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.GlobalMediaPlayer;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.FriendDBManager;

public class Type901MessageHandler implements MessageHandler {

	@Override
	public void handle(Context context, Message message) {
		GlobalMediaPlayer.getPlayer().start(R.raw.online);
		String sourceAccount = JSON.parseObject(message.content).getString(
				"sourceAccount");
		FriendDBManager.getManager().modifyOnlineStatus(sourceAccount, "1");
	}

}
