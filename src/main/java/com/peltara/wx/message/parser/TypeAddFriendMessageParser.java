/*
 * Shows a friend-added notice from JSON content that describes the other user.
 * decodeContentToDataSet builds a Friends with profile, location and coordinate fields.
 * displayInItemView loads that user's icon and sets the tip text, and encodeContentToJson does
 * nothing.
 */
package com.peltara.wx.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public class TypeAddFriendMessageParser extends MessageParser{

	@Override
	public String decodeContentToString(Message msg) {
		StringBuffer sb=new StringBuffer();
		String nick=JSON.parseObject(msg.content).getString("nick");
		// If the content has no nick, or an empty one, the receiver account is named instead.
		if(StringUtils.isEmpty(nick)){
			nick=msg.getReceiver();
		}
		sb.append(MobileApplication.getInstance().getString(R.string.tip_contact_addfriend, nick));
		return sb.toString();
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
			Message message) {
		Friends friend = (Friends) decodeContentToDataSet(message);
		holder.name.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		// friend.icon comes from the "icon" key, with icon_head_default passed as the default.
		holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
		// TextView上最终要显示的文本
		holder.content.setVisibility(View.VISIBLE);
		holder.content.setText(decodeContentToString(message));
		
	}

	@Override
	public Object decodeContentToDataSet(Message message) {
		Friends targetUser=new Friends();
		JSONObject json=JSON.parseObject(message.content);
		targetUser.account=json.getString("account");
		targetUser.icon=json.getString("icon");
		targetUser.nick=json.getString("nick");
		targetUser.friendType=json.getString("friendType");
		targetUser.motto=json.getString("motto");
		targetUser.location=json.getString("location");
		// content must hold a geo array of at least two numbers, and the first two become the
		// coordinate pair. For example, [30.5,114.3] gives {30.5,114.3}. If the array is missing,
		// this fails before the Friends is returned.
		JSONArray geo=(JSONArray)json.get("geo");
		double[] dGeo=new double[]{geo.getDoubleValue(0), geo.getDoubleValue(1)};
		targetUser.setGeo(dGeo);
		targetUser.locationTime=json.getString("locationTime");
		return targetUser;
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
	}

}
