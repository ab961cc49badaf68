/*
 * Handles group-membership change notices. decodeContentToString lists added and removed members
 * by nick or account and formats them with the group name. decodeContentToDataSet and
 * displayInItemView fill a system-message list row with the group icon and that text.
 * encodeContentToJson stores six Group fields into Message.content but neither member list, so the
 * text for content it produced comes out empty.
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
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.MessageItemSource;
import com.peltara.wx.message.adapter.SystemMsgListViewAdapter;

import java.util.HashMap;

public class TypeGroupMemberChangeMessageParser extends MessageParser {

	@Override
	public String decodeContentToString(Message msg) {
		//使用fastjson解析消息内容数据
	   JSONObject json =JSON.parseObject(msg.content);
	    
	    
	   //系统通知 +内容
	   StringBuffer sb = new StringBuffer();
	   
	   // Names are joined with "、" after each entry; members {nick "A"} and {nick empty, account
	   // "b"} give "A、b、", which is trimmed below to "A、b". An entry falls back to its account
	   // when StringUtils.isEmpty reports the nick empty.
	   String newMemberName="";
	   JSONArray newMemberList=json.getJSONArray("newMemberList");
	   if(newMemberList!=null&&newMemberList.size()>0){
		   
		   for(int i=0;i<newMemberList.size();i++){
			   JSONObject member=newMemberList.getJSONObject(i);
			   newMemberName+=((StringUtils.isEmpty(member.getString("nick")))?member.getString("account"):member.getString("nick"))+"、";
			   
		   }
		   // The size check above guarantees at least one appended separator, so dropping the last
		   // character never cuts into a name or runs on an empty string.
		   newMemberName =newMemberName.substring(0, newMemberName.length()-1);
		   
		   // Both sections append to the same buffer with nothing between them, so a notice with
		   // both lists reads as the added sentence followed directly by the removed one. With
		   // neither list present the result is an empty string.
		   sb.append(MobileApplication.getInstance().getString(R.string.tip_new_group_member,newMemberName,json.getString("name")));
	   }
	   
	   
	   JSONArray deleteMemberList=json.getJSONArray("deleteMemberList");
	   
	   String deleteMemberName="";
	   if(deleteMemberList!=null&&deleteMemberList.size()>0){
		   
		   for(int i=0;i<deleteMemberList.size();i++){
			   JSONObject member=deleteMemberList.getJSONObject(i);
			   deleteMemberName+=((StringUtils.isEmpty(member.getString("nick")))?member.getString("account"):member.getString("nick"))+"、";
			   
		   }
		   deleteMemberName =deleteMemberName.substring(0, deleteMemberName.length()-1);
		   
		   sb.append(MobileApplication.getInstance().getString(R.string.tip_Kickout_group_completed1,deleteMemberName,json.getString("name")));
	   }
	    return sb.toString();
	}

	@Override
	public void encodeContentToJson(HashMap<String, Object> inputData) {
	    //存储待编码的数据
		HashMap<String,String>contentData=new HashMap<String, String>();
		
		// Requires a Group under "group" and a Message under "message" in inputData; the message's
		// content is replaced in place.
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
			
	       // Only groupId, name and icon are read; the other Group fields stay as new Group() left
	       // them.
	       targetGroup.groupId=json.getString("groupId");
	       targetGroup.name=json.getString("name");
	       targetGroup.icon=json.getString("icon");
	       
			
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

}
