/*
 * Shows a notice that the current account was added as a friend, from JSON content that describes
 * the other user. decodeContentToDataSet builds a Friends with profile, location and coordinate
 * fields. displayInItemView loads that user's icon and sets the tip text, and encodeContentToJson
 * does nothing.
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

/**
* 被加为好友
*/
public class TypeBeFriendMessageParser extends MessageParser{

	@Override
	public String decodeContentToString(Message message) {
		StringBuffer sb=new StringBuffer();
		String nick=JSON.parseObject(message.content).getString("nick");
		// If the content has no nick, or an empty one, the receiver account is named in the tip
		// instead.
		if(StringUtils.isEmpty(nick)){
			nick=message.getReceiver();
		}
		sb.append(MobileApplication.getInstance().getString(R.string.tip_contact_be_friend,nick));
		return sb.toString();
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder,
			Message message) {
		// The cast matches the Friends built by decodeContentToDataSet in this class.
		Friends friend = (Friends) decodeContentToDataSet(message);
		holder.name.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(friend.icon), R.drawable.icon_head_default);
		// TextView上最终要显示的文本
		holder.content.setVisibility(View.VISIBLE);
		holder.content.setText(decodeContentToString(message));
		
	}

	@Override
	public Object decodeContentToDataSet(Message message) {
		Friends targetFriend=new Friends();
		JSONObject json=JSON.parseObject(message.content);
		targetFriend.account=json.getString("account");
		targetFriend.icon=json.getString("icon");
		targetFriend.nick=json.getString("nick");
		targetFriend.friendType=json.getString("friendType");
		targetFriend.motto=json.getString("motto");
		targetFriend.location=json.getString("location");
		// content must hold a geo array of at least two numbers, read in order into the coordinate
		// pair. For example, [30.5,114.3] becomes {30.5,114.3}. A missing array fails before the
		// Friends is returned.
		JSONArray geo=(JSONArray)json.get("geo");
		double[] dGeo=new double[]{geo.getDoubleValue(0), geo.getDoubleValue(1)};
		targetFriend.setGeo(dGeo);
		targetFriend.locationTime=json.getString("locationTime");
		return targetFriend;
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
	}

}
