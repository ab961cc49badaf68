/*
 * Handles notices that a member quit a group. encodeContentToJson merges the leaving user's
 * account, icon and nick with seven Group fields into one flat JSON object in Message.content.
 * decodeContentToString formats the member nick and group name into tip_quit_group_completed.
 * decodeContentToDataSet recovers only groupId, name and icon, which displayInItemView uses for
 * the row picture beside that text.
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
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;
import com.peltara.wx.persistence.entity.User;

import java.util.HashMap;

public class TypeQuitGroupMessageParser extends MessageParser {

	@Override
	public String decodeContentToString(Message msg) {
		//使用fastjson解析消息内容数据
	   JSONObject json =JSON.parseObject(msg.content);
	    
	  
	   StringBuffer sb = new StringBuffer();
	   // The member nick is passed first and the group name second; a missing key passes null in
	   // its place.
	   sb.append(MobileApplication.getInstance().getString(R.string.tip_quit_group_completed,json.getString("memberNick"),json.getString("name")));
	    return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
	    //存储待编码的数据
		HashMap<String,String>contentData=new HashMap<String, String>();
		
		// inputData must hold a User under "user", a Group under "group" and a Message under
		// "message"; the message's content is replaced in place.
		contentData.put("memberAccount", ((User)inputData.get("user")).getAccount());
		contentData.put("memberIcon", ((User)inputData.get("user")).getIcon());
		contentData.put("memberNick", ((User)inputData.get("user")).getNick());
		
		contentData.put("groupId", ((Group)inputData.get("group")).groupId);
		contentData.put("name", ((Group)inputData.get("group")).name);
		contentData.put("createAccount",((Group)inputData.get("group")).createAccount);
		contentData.put("icon", ((Group)inputData.get("group")).icon);
		
		contentData.put("description", ((Group)inputData.get("group")).description);
		contentData.put("type", ((Group)inputData.get("group")).type);
		contentData.put("remark", ((Group)inputData.get("group")).remark);
		
		((Message)inputData.get("message")).content= JSON.toJSONString(contentData);
		
	}

	@Override
	public MessageItemSource decodeContentToDataSet(Message msg) {
		
		Group targetGroup=new Group();
		
	       JSONObject json =JSON.parseObject(msg.content);
			
	       // Only these three fields are read; the member data and the other group fields stay in
	       // the JSON, unused by this method.
	       targetGroup.groupId=json.getString("groupId");
	       targetGroup.name=json.getString("name");
	       targetGroup.icon=json.getString("icon");
	       
			
			return targetGroup;
		
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		// The cast holds because decodeContentToDataSet here always returns a Group.
		Group group=(Group) this.decodeContentToDataSet(message);
		
		//隐藏文字：昵称
		holder.name.setVisibility(View.GONE);
		//隐藏button
		holder.handleButton.setVisibility(View.GONE);
		//隐藏请求消息
      	holder.requestMsg.setVisibility(View.GONE);
      	//隐藏文字：显示处理结果
      	holder.result_show.setVisibility(View.GONE);
      	//显示群头像
      	holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(group.icon),R.drawable.grouphead_normal);
      	
      	//显示消息内容
      	holder.content.setText(this.decodeContentToString(message));
      	holder.content.setVisibility(View.VISIBLE);
      	
	}

	
	
	
}
