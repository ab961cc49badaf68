/*
 * Encodes and shows an agreed-to-group-invitation notice about one user and one group.
 * encodeContentToJson flattens the user and the group into a JSON object of target* keys and
 * stores it in the message's content. decodeContentToDataSet reads the user keys back into a
 * Friends, which displayInItemView uses for the icon, so the key names on both sides must stay the
 * same. The text names both the user and the group.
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
import com.peltara.wx.entity.User;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public class Type106MessageParser extends TypeJoinGroupMessageParser{

	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json=JSON.parseObject(msg.content);
		StringBuffer sb=new StringBuffer();
		sb.append(MobileApplication.getInstance().getString(R.string.tip_agree_invitegroup,json.getString("targetUserName"),json.getString("targetGroupName")));
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
		// data must hold a User under "user", a Message under "message", and non-null
		// targetGroupId, targetGroupName and targetGroupIcon. A missing group value fails on
		// toString before content is written.
		HashMap<String, String>contentData=new HashMap<String, String>();
		contentData.put("targetUserAccount", ((User)data.get("user")).account);
		contentData.put("targetUserIcon", ((User)data.get("user")).icon);
		contentData.put("targetUserName", ((User)data.get("user")).nick);
		contentData.put("targetGroupId",data.get("targetGroupId").toString());
		contentData.put("targetGroupName",data.get("targetGroupName").toString());
		contentData.put("targetGroupIcon", data.get("targetGroupIcon").toString());
		((Message)data.get("message")).content=JSON.toJSONString(contentData);
	}

	@Override
	public Friends decodeContentToDataSet(Message msg) {
		Friends f=new Friends();
		JSONObject json=JSON.parseObject(msg.content);
		f.account=json.getString("targetUserAccount");
		f.nick=json.getString("targetUserName");
		f.icon=json.getString("targetUserIcon");
		return f;
	}
	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		Friends f=decodeContentToDataSet(message);
		holder.name.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		// The user's icon is loaded, with the group head drawable passed as the default rather
		// than the user head.
		holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(f.icon), R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
		holder.requestMsg.setVisibility(View.GONE);
		holder.content.setVisibility(View.VISIBLE);
	}

}
