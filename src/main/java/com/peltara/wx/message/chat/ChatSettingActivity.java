/*
 * Shows the settings screen for one chat, either with a friend or with a group, chosen by the
 * class of the object passed in by startActivity. initViews stores that object, sets chatType to
 * "friend" or "group", and every click handler branches on chatType. Remark edits are saved to the
 * local database first and then sent to the server. Friend remarks go through ContactsManager,
 * while group name and member remarks go through HttpAPIRequester, whose callbacks on this
 * activity show and dismiss a loading dialog, refresh the message list, reopen the chat and
 * finish. Clearing history deletes the stored messages for the friend account or group id after a
 * confirmation dialog.
 */
package com.peltara.wx.message.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Page;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;
import com.peltara.wx.find.contact.manager.ContactsManager;
import com.peltara.wx.me.setting.ReportSubmitActivity;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.SearchFragmentActivity;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.GroupMemberDBManager;
import com.peltara.wx.message.manager.MessageDBManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天设置信息
 */
public class ChatSettingActivity extends BaseFragmentActivity implements HttpAPIResponser,View.OnClickListener{
	
	/**
	 * Set only when the extra is a Friends object, so it stays null in group mode.
	 */
	private Friends chatFriend;
	private Group chatGroup;
	/**
	 * Either "friend" or "group"; if the extra is neither type it stays null, and the avatar,
	 * search, clear and report clicks then do nothing.
	 */
	private String chatType;
	/**
	 * The current user's membership row in this group, found by group id and own account; it holds
	 * the user's own remark shown in the group.
	 */
	private GroupMember gm;
	TextView label_chat_remark;
	TextView label_my_remark;
	/**
	 * Created in initEvents, so it exists only after onCreate has run; its results come back to
	 * onSuccess and onFailed here.
	 */
	HttpAPIRequester requester;
	
	/**
	 * The object is stored under "other", and initViews picks friend or group mode from its
	 * runtime class.
	 */
	public static void startActivity(Context context,Serializable chatObject) {
		Intent intent = new Intent();
		intent.setClass(context, ChatSettingActivity.class);
		intent.putExtra("other", chatObject);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_chat_setting);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_chat_setting);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		label_chat_remark = (TextView) findViewById(R.id.label_chat_remark);
		label_my_remark = (TextView) findViewById(R.id.label_my_remark);
		
		// Both instanceof checks run in turn, so at most one mode is set, since one object cannot
		// be both types.
		Serializable chatObj = getIntent().getSerializableExtra("other");
		if(chatObj instanceof Friends){
			chatFriend = (Friends) chatObj;
			label_chat_remark.setText(chatFriend.getShowName());
			((LinearLayout) findViewById(R.id.layout_edit_my_remark)).setVisibility(View.GONE);
			((WebImageView) findViewById(R.id.user_item_iv_avatar)).load(Constant.BuildIconUrl.geIconUrl(chatFriend.icon));
			chatType="friend";
		}
		
		if(chatObj instanceof Group){
			chatGroup = (Group) chatObj;
			label_chat_remark.setText(chatGroup.getShowName());
			gm = GroupMemberDBManager.getManager().queryMember(chatGroup.groupId, MobileApplication.self.account);
			((WebImageView) findViewById(R.id.user_item_iv_avatar)).load(Constant.BuildIconUrl.geIconUrl(chatGroup.icon));
			label_my_remark.setText(getMyGroupRemark(gm));
			chatType="group";
		}
		
	}

	@Override
	protected void initEvents() {
		((RelativeLayout) findViewById(R.id.layout_user_item_avatar)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_chat_edit_remark)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_edit_my_remark)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_chat_search_message)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_chat_clear_message)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_chat_report)).setOnClickListener(this);
		requester = new HttpAPIRequester(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:{
			defaultFinish();
		}break;
		case R.id.layout_user_item_avatar:{
			if("group".equals(chatType)){
				GroupDetailActivity.startActivity(this,chatGroup);
			}else if("friend".equals(chatType)){
				FriendDetailActivity.startActivity(this, chatFriend.account, chatFriend);
			}
		}break;
		// Source "0" edits the chat's own label, which is the friend remark or the group name.
		case R.id.layout_chat_edit_remark:{
			editRemark("0");
		}break;
		// Source "1" edits the user's own remark in the group; this row is hidden in friend mode.
		case R.id.layout_edit_my_remark:{
			editRemark("1");
		}break;
		case R.id.layout_chat_search_message:{
			if("friend".equals(chatType)){
				SearchFragmentActivity.startActivity(this,"friend_chat_message",chatFriend.account);
			} 
			if("group".equals(chatType)){
				SearchFragmentActivity.startActivity(this,"group_chat_message",chatGroup.groupId);
			}
		}break;
		case R.id.layout_chat_clear_message:{
			if("friend".equals(chatType)){
				clearChatMessage(chatFriend.account);
			}
			if("group".equals(chatType)){
				clearChatMessage(chatGroup.groupId);
			}
		}break;
		case R.id.layout_chat_report:{
			if("friend".equals(chatType)){
				ReportSubmitActivity.startActivity(this, "0", chatFriend.account);
			}
			if("group".equals(chatType)){
				ReportSubmitActivity.startActivity(this, "1", chatGroup.groupId);
			}
		}break;
		default:
			break;
		}
	}
	
	/**
	 * The id is carried on the dialog tag and read back on confirm. Confirm deletes every stored
	 * message for that friend account or group id, refreshes and closes this screen, while cancel
	 * only dismisses the dialog.
	 */
	public void clearChatMessage(String chatAccout){
		final CustomDialog customDialog = new CustomDialog(this);
		customDialog.setTitle(getString(R.string.title_delete_message));//设置标题
		customDialog.setMessage(getString(R.string.tip_delete_message));//设置消息
		customDialog.setButtonsText(getString(R.string.common_cancel), getString(R.string.common_confirm));//设置按钮
		customDialog.setTag(chatAccout);
		customDialog.setOperationListener(new CustomDialog.OnOperationListener() {
			@Override
			public void onRightClick() {
				customDialog.dismiss();
				String chatAccout = (String)customDialog.getTag();
				if(chatAccout != null){
					MessageDBManager.getManager().deleteByAccount(chatAccout);
				}
				refresh();
				defaultFinish();
			}
			@Override
			public void onLeftClick() {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	
	/**
	 * Falls back to the user's own display name when no group remark is set; for example, an empty
	 * remark shows self.getShowName().
	 */
	private String getMyGroupRemark(GroupMember gm){
		return StringUtils.isEmpty(gm.remark) ? MobileApplication.self.getShowName() : gm.remark;
	}
	
	/**
	 * The input is prefilled with the current value. In group mode, source chooses between the
	 * group name and the user's own remark, and any source in friend mode prefills the friend's
	 * display name.
	 */
	public void editRemark(final String source) {
		String name = null;
		if("friend".equals(chatType)){
			name = chatFriend.getShowName();
		}
		if("group".equals(chatType)){
			if("0".equals(source)){
				name = chatGroup.getShowName();
			}else{
				name = getMyGroupRemark(gm);
			}
		}
		final View inputView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_simple_text_input, null);
		((HandyTextView)inputView.findViewById(R.id.dialogTitle)).setVisibility(View.GONE);
		((EditText) inputView.findViewById(R.id.textInput)).setText(name);
		new AlertDialog.Builder(this)
				.setView(inputView)
				.setTitle(R.string.label_chat_edit_remark)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						if("friend".equals(chatType)){
							// The friend remark is saved locally and synced through
							// ContactsManager, then the screen refreshes and closes at once
							// without waiting for the server.
							chatFriend.remark = ((EditText) inputView.findViewById(R.id.textInput)).getText().toString();
							label_chat_remark.setText(chatFriend.remark);
							FriendDBManager.getManager().update(chatFriend);
							Map<String, Object> friendData = new HashMap();
							friendData.put("friendAccount", chatFriend.account);
							friendData.put("remark", chatFriend.remark);
							ContactsManager.getInstance().updateFriendToServer(friendData);
							refresh();
							defaultFinish();
						}
						if("group".equals(chatType)){
							if("0".equals(source)){
								// The typed text becomes both the group name and its remark. The
								// server reply is handled in onSuccess, which also refreshes and
								// finishes.
								chatGroup.name = ((EditText) inputView.findViewById(R.id.textInput)).getText().toString();
								chatGroup.remark = chatGroup.name;
								label_chat_remark.setText(chatGroup.remark);
								GroupDBManager.getManager().updateGroup(chatGroup);
								Map<String, Object> groupData = chatGroup.toMap();
								groupData.put("account", MobileApplication.self.account);
								// The member list is dropped so that only the group's own fields
								// are sent.
								groupData.remove("memberList");
								requester.execute(new TypeReference<String>() {}.getType(), null, groupData, URLConstant.CONTACT_UPDATE_GROUP_INFO_URL);
							}else{
								gm.remark = ((EditText) inputView.findViewById(R.id.textInput)).getText().toString();
								label_my_remark.setText(gm.remark);
								GroupMemberDBManager.getManager().update(gm);
								Map<String, Object> groupData = new HashMap<String, Object>();
								// The server takes memberList as a JSON array string; here it
								// holds a single entry, the user's updated membership.
								JSON jsonObject = (JSON) JSONObject.toJSON(gm.toMap());
								JSONArray arr = new JSONArray();
								arr.add(jsonObject);
								groupData.put("groupId", chatGroup.groupId);
								groupData.put("account", MobileApplication.self.account);
								groupData.put("memberList", arr.toString());
								requester.execute(new TypeReference<String>() {}.getType(), null, groupData, URLConstant.CONTACT_UPDATE_GROUP_MEMBER_URL);
							}
						}
					}
				}).setNegativeButton(R.string.common_cancel,new DialogInterface.OnClickListener() {
					// Does nothing, so the dialog just closes and nothing is saved.
					public void onClick(DialogInterface dialog, int whichButton) {
					
					}
				}).create().show();
	}
	
	/**
	 * Updates the message list and reopens the chat so it shows the possibly changed name.
	 */
	public void refresh(){
		MessageListFragment.refresh(this);
		if("friend".equals(chatType)){
			FriendChatActivity.startActivity(this, chatFriend.account,chatFriend.getShowName(), null);
		}
		if("group".equals(chatType)){
			GroupChatActivity.startActivity(this, chatGroup.groupId, chatGroup.getShowName());
		}
	}

	@Override
	public void onSuccess(Object data,List<?> list,Page page,String code,String url) {
		// Only the group-info reply saves chatGroup again. Dismissing the dialog, refreshing and
		// finishing run for every reply, whatever code the server returns.
		if(CodeConstant.ReturnCode.ret_ok.equals(code) && URLConstant.CONTACT_UPDATE_GROUP_INFO_URL.equals(url)){
			GroupDBManager.getManager().updateGroup(chatGroup);
			Map<String, Object> friendData = new HashMap();
			friendData.put("groupId", chatGroup.groupId);
			friendData.put("groupRemark", chatGroup.name);
		}
		dismissLoadingDialog();
		refresh();
		defaultFinish();
	}

	@Override
	public void onFailed(Exception paramException) {
		dismissLoadingDialog();
		showCustomToast(getString(R.string.done_faild_label));
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		apiParams.put("sourceAccount", MobileApplication.self.account);
		return apiParams;
	}

	@Override
	public void onRequest() {
		// Runs when a request starts; both onSuccess and onFailed dismiss this dialog.
		showLoadingDialog(getString(R.string.doing_label));
	}
}
