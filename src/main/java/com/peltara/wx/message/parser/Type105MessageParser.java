/*
 * Shows a group-invitation request by reusing the delete-friend item layout. The inherited display
 * decodes a Friends from account, nick and icon and uses it for the icon. This class then hides
 * the name and request views and sets its own invitation text, built from sourceName and
 * targetGroupName.
 */
package com.peltara.wx.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

public class Type105MessageParser extends TypeDeleteFriendMessageParser{

	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json=JSON.parseObject(msg.content);
		StringBuffer sb=new StringBuffer();
		sb.append(MobileApplication.getInstance().getString(R.string.tip_request_invitegroup, json.getString("sourceName"),json.getString("targetGroupName")));
		return sb.toString();
	}
	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		// decodeContentToString is overridden here, so the parent's setText already uses the
		// invitation text, and the later setText repeats it.
		super.displayInItemView(holder, message);
		holder.name.setVisibility(View.GONE);
		holder.content.setVisibility(View.VISIBLE);
		holder.requestMsg.setVisibility(View.GONE);
		holder.content.setText(decodeContentToString(message));
		holder.content.setVisibility(View.VISIBLE);
	}

}
