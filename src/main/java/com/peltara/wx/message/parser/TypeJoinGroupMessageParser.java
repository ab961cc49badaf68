/*
 * Converts join-group notices between a Group and the JSON in Message.content and shows them as a
 * system-message list row. encodeContentToJson writes six Group fields into the message.
 * decodeContentToDataSet rebuilds a Group from them, also reading remark and memberList when
 * present. decodeContentToString formats the group name into tip_agree_joingroup, and
 * displayInItemView uses the decoded icon and that text. The content is parsed anew by each decode
 * call.
 */
package com.peltara.wx.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public class TypeJoinGroupMessageParser extends MessageParser {

	@Override
	public String decodeContentToString(Message msg) {
		//使用fastjson解析消息内容数据
	   JSONObject json =JSON.parseObject(msg.content);
	    
	  
	   StringBuffer sb = new StringBuffer();
	   // Only the name key is used; if it is missing, the format receives null.
	   sb.append(MobileApplication.getInstance().getString(R.string.tip_agree_joingroup,json.getString("name")));
	    return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
	    //存储待编码的数据
		HashMap<String,String>contentData=new HashMap<String, String>();
		
		// inputData must carry a Group under "group" and a Message under "message"; a missing
		// entry or a different type throws at these lines. The message's content is overwritten.
		contentData.put("groupId", ((Group)inputData.get("group")).groupId);
		contentData.put("name", ((Group)inputData.get("group")).name);
		contentData.put("createAccount",((Group)inputData.get("group")).createAccount);
		contentData.put("description", ((Group)inputData.get("group")).description);
		contentData.put("type", ((Group)inputData.get("group")).type);
		contentData.put("icon", ((Group)inputData.get("group")).icon);
		
		
		((Message)inputData.get("message")).content= JSON.toJSONString(contentData);
		
	}

	@Override
	public MessageItemSource decodeContentToDataSet(Message msg) {
		
		Group targetGroup=new Group();
		
	       JSONObject json =JSON.parseObject(msg.content);
			
	       targetGroup.groupId=json.getString("groupId");
	       targetGroup.name=json.getString("name");
	       targetGroup.createAccount=json.getString("createAccount");
	       targetGroup.description=json.getString("description");
	       // encodeContentToJson does not write remark, so for content produced by that method
	       // this reads null.
	       targetGroup.remark=json.getString("remark");
	       targetGroup.type=json.getString("type");
	       targetGroup.icon=json.getString("icon");
	       
	       // memberList is parsed into GroupMember objects only when the key is present; otherwise
	       // the field keeps its value from new Group().
	       if(json.getString("memberList")!=null)
	    	targetGroup.memberList = JSONArray.parseArray(json.getString("memberList"), GroupMember.class);
			
			return targetGroup;
		
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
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

	
	/**
	 * Standalone entry point that parses a fixed sample content string with fastjson and prints
	 * the JSONObject, touching no parser instance.
	 */
	public static void main(String[] args) {
		String s ="{\"icon\":\"\",\"groupId\":\"123462\",\"description\":null,\"createAccount\":\"creator01\",\"name\":\"群1\"," +
				"\"memberList\":[{\"gid\":\"\",\"groupId\":\"g1\",\"account\":\"member01\",\"type\":\"\",\"level\":\"\"," +
				"\"remark\":\"\",\"lastSpeakTime\":\"\",\"createtime\":\"2015-01-11 21:25:36\",\"updatetime\":\"\"}],\"type\":\"\"}" ;
		
		JSONObject json = JSON.parseObject(s);
		
		System.out.println(json);
	}
	
	
}
