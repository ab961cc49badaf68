/*
 * Encodes and shows a group-dissolved notice, using the same tip as Type104MessageParser.
 * encodeContentToJson stores groupId, groupName and groupIcon from the data map as JSON in the
 * message's content. decodeContentToDataSet reads them back into a Group, and displayInItemView
 * loads the icon by group id and shows the tip text.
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

public class TypeDeleteGroupMessageParser extends MessageParser{

	@Override
	public String decodeContentToString(Message msg) {
		JSONObject json=JSON.parseObject(msg.content);
		StringBuffer sb=new StringBuffer();
		sb.append(MobileApplication.getInstance().getString(R.string.tip_dissolve_group_completed, json.getString("groupName")));
		return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> data) {
		// data must carry non-null groupId, groupName and groupIcon, plus a Message under
		// "message". A missing value throws on toString before content is replaced.
		HashMap<String, String>contentData=new HashMap<String, String>();
		contentData.put("groupId",data.get("groupId").toString());
		contentData.put("groupName", data.get("groupName").toString());
		contentData.put("groupIcon", data.get("groupIcon").toString());
		((Message)data.get("message")).content=JSON.toJSONString(contentData);
	}

	@Override
	public Group decodeContentToDataSet(Message msg) {
		Group targetGroup=new Group();
		JSONObject json=JSON.parseObject(msg.content);
		targetGroup.groupId=json.getString("groupId");
		targetGroup.name=json.getString("groupName");
		targetGroup.icon=json.getString("groupIcon");
		return targetGroup;
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		Group group=decodeContentToDataSet(message);
		holder.name.setVisibility(View.GONE);
		holder.handleButton.setVisibility(View.GONE);
		holder.result_show.setVisibility(View.GONE);
		// The icon URL comes from groupId, not from the stored groupIcon, with the default group
		// head drawable passed alongside.
		holder.headImageView.load(Constant.BuildIconUrl.getGroupIconUrlByID(group.groupId), R.drawable.grouphead_normal);
		holder.content.setText(decodeContentToString(message));
		holder.requestMsg.setVisibility(View.GONE);
		holder.content.setVisibility(View.VISIBLE);
	}

}
