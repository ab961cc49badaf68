/*
 * Handles kick-out-from-group notices. The group id, name and icon are stored as a flat JSON
 * object in Message.content and rendered as a system-message list row. Decoding accepts either a
 * groupName or a name key for the title. displayInItemView loads the picture by group ID rather
 * than by the decoded icon, then sets the formatted text.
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

public class TypeKickoutGroupMemberMessageParser extends MessageParser {

	@Override
	public String decodeContentToString(Message msg) {
		//使用fastjson解析消息内容数据
	   JSONObject json =JSON.parseObject(msg.content);
	    
	  
	   StringBuffer sb = new StringBuffer();
	   
	   // containsKey decides, not the value: a groupName key holding null yields null even if name
	   // is set.
	   String name=json.containsKey("groupName")?json.getString("groupName"):json.getString("name");
	   
	   //系统通知 +内容
	   sb.append( MobileApplication.getInstance().getString(R.string.tip_Kickout_group_completed,name));

	    return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
	    //存储待编码的数据
		HashMap<String,String>contentData=new HashMap<String, String>();
		
		// groupId, groupName and groupIcon must each be present in inputData, since toString() on
		// a missing entry throws. A Message under "message" is also required.
		contentData.put("groupId", inputData.get("groupId").toString());
		contentData.put("groupName", inputData.get("groupName").toString());
		contentData.put("groupIcon",inputData.get("groupIcon").toString());
		
		((Message)inputData.get("message")).content= JSON.toJSONString(contentData);
		
	}

	@Override
	public Group decodeContentToDataSet(Message msg) {
		
		Group targetGroup=new Group();
		
	       JSONObject json =JSON.parseObject(msg.content);
			
	       // This reads "icon" while encode writes "groupIcon", so content from
	       // encodeContentToJson leaves icon null. displayInItemView loads the picture by groupId
	       // instead.
	       targetGroup.groupId=json.getString("groupId");
	       targetGroup.name=json.containsKey("groupName")?json.getString("groupName"):json.getString("name");
	       targetGroup.icon=json.getString("icon");
	       
			
			return targetGroup;
		
	}

	@Override
	public void displayInItemView(SystemMsgListViewAdapter.MessageViewHolder holder, Message message) {
		Group group=this.decodeContentToDataSet(message);
		
		//隐藏文字：昵称
		holder.name.setVisibility(View.GONE);
		//隐藏button
		holder.handleButton.setVisibility(View.GONE);
		//隐藏文字：显示处理结果
      	holder.result_show.setVisibility(View.GONE);
      	//按群ID显示群头像
      	holder.headImageView.load(Constant.BuildIconUrl.getGroupIconUrlByID(group.groupId),R.drawable.grouphead_normal);
      	
      	//显示消息内容
      	holder.content.setText(this.decodeContentToString(message));
      	
      	//隐藏请求消息
      	holder.requestMsg.setVisibility(View.GONE);
      	
      	holder.content.setVisibility(View.VISIBLE);
      	
	}

	
	
	
}
