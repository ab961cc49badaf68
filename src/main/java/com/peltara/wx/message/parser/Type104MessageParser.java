/*
 * Shows a group-dissolved notice from JSON content that carries groupId and groupName.
 * decodeContentToDataSet turns this content into a Group with id and name only. displayInItemView
 * uses the id for the item icon and decodeContentToString for the text, while encodeContentToJson
 * leaves the message unchanged.
 */
package com.peltara.wx.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

/**
* 解散群组消息
*/
public class Type104MessageParser extends MessageParser{

	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json=JSON.parseObject(msg.content);
		StringBuffer sb=new StringBuffer();
		// groupName fills the one placeholder in the dissolve tip. If the key is missing, null is
		// passed to the format.
		sb.append(MobileApplication.getInstance().getString(R.string.tip_dissolve_group_completed, json.getString("groupName")));
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
		return;	
	}

	@Override
	public Group decodeContentToDataSet(Message msg) {
		Group targetGroup=new Group();
		JSONObject json=JSON.parseObject(msg.content);
		targetGroup.groupId=json.getString("groupId");
		targetGroup.name=json.getString("groupName");
		return targetGroup;
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		Group group=decodeContentToDataSet(message);
		holder.name.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		holder.requestMsg.setVisibility(View.GONE);
		// The icon URL is built from the group id and passed together with a default group head
		// drawable.
		holder.headImageView.load(Constant.BuildIconUrl.getGroupIconUrlByID(group.groupId), R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
		holder.content.setVisibility(View.VISIBLE);
	}

}
