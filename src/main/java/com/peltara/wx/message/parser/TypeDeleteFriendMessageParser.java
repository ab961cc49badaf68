/*
 * Shows a friend-removed notice from JSON content holding account, nick and icon.
 * decodeContentToDataSet builds a Friends from these keys, and displayInItemView uses its icon
 * along with the tip text. encodeContentToJson does nothing. Type105MessageParser reuses this
 * display and data set with its own text.
 */
package com.peltara.wx.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public class TypeDeleteFriendMessageParser extends MessageParser{

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputDateSet) {
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		Friends friend = (Friends) decodeContentToDataSet(message);
		holder.name.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		// The icon comes from the "icon" key, with icon_head_default passed as the default.
		holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
		// TextView上最终要显示的文本
		holder.content.setVisibility(View.VISIBLE);
		holder.content.setText(decodeContentToString(message));
		
	}

	@Override
	public Object decodeContentToDataSet(Message message) {
		JSONObject json=JSON.parseObject(message.content);
		Friends friend = new Friends();
		friend.account = json.getString("account");
		friend.nick=json.getString("nick");
		friend.icon=json.getString("icon");
		return friend;
	}

	@Override
	public String decodeContentToString(Message message) {
		StringBuffer sb=new StringBuffer();
		// Unlike the add-friend parsers, there is no fallback here, so the nick goes into the tip
		// as it is, even when empty or missing.
		sb.append(MobileApplication.getInstance().getString(R.string.tip_contact_deletefriend, JSON.parseObject(message.content).getString("nick")));
		return sb.toString();
	}

}
