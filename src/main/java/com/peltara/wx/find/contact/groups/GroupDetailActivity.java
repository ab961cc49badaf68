/*
 * Shows one group's details and lets the current account act on it. The group comes from the
 * "other" intent extra, is reloaded from the local group table on each resume, and the whole
 * screen is rebuilt by initViews; whether this account created the group decides between the
 * dissolve and quit buttons and whether name and description are editable. Edits of name,
 * description and this member's remark are saved locally first and then sent to the server, while
 * dissolve and quit clean up local data only after the server answers with the ok code. Server
 * replies arrive in onSuccess or onFailed, which tell requests apart by URL.
 */
package com.peltara.wx.find.contact.groups;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.ActionSheet;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.button.SwitchButton;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.image.WebImageView;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.manager.GroupManager;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.me.setting.ReportSubmitActivity;
import com.peltara.wx.message.MessageListFragment;
import com.peltara.wx.message.SearchFragmentActivity;
import com.peltara.wx.message.chat.GroupChatActivity;
import com.peltara.wx.message.manager.GroupDBManager;
import com.peltara.wx.message.manager.GroupMemberDBManager;
import com.peltara.wx.message.manager.MessageDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群详情页面
 */
public class GroupDetailActivity extends BaseFragmentActivity implements HttpAPIResponser,View.OnClickListener, CustomDialog.OnOperationListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * The group travels as a Serializable extra under "other", the key onCreate reads back.
	 */
	public static void startActivity(Context context,Group group){
		Intent intent = new Intent();
		intent.setClass(context, GroupDetailActivity.class);
		intent.putExtra("other", group);
		context.startActivity(intent);
	}
	CustomDialog customDialog;
	ActionSheet actionDialog;
	Group group;
	HttpAPIRequester requester;
	User self;
	/**
	 * This account's membership row in the group; null when the account has no local member row,
	 * in which case the remark label is blank and editing it is refused.
	 */
	GroupMember my;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_contact_group_detail);
		// group, self and my must be set before initViews, which reads all three.
		group = (Group)getIntent().getExtras().getSerializable("other");
		self = UserDBManager.getManager().getCurrentUser();
		my = GroupMemberDBManager.getManager().queryMember(group.groupId, self.account);
		initViews();
		initEvents();
	}
	
	@Override
	public void initViews() {
		findViewById(R.id.layout_group_member).setOnClickListener(this);
		
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_group_detail);
		
		
		findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.TOP_RIGHT_BUTTON)).setBackgroundResource(R.drawable.skin_header_icon_more_selector);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
		

		((WebImageView)findViewById(R.id.group_icon)).load(Constant.BuildIconUrl.geIconUrl(group.icon),R.drawable.grouphead_normal);
		
		((TextView)findViewById(R.id.group_createAccount)).setText(group.createAccount);
		
		((WebImageView)findViewById(R.id.group_creatAccount_icon)).load(Constant.BuildIconUrl.getUserIconUrlByAccount(group.createAccount),R.drawable.grouphead_normal);
		((TextView)findViewById(R.id.group_name)).setText(group.getShowName());
		((TextView)findViewById(R.id.group_groupId)).setText(group.groupId);
		((TextView)findViewById(R.id.text_group_editable_name)).setText(group.getShowName());
		((TextView) findViewById(R.id.group_description)).setText(group.description);
		//是否设置群账号屏蔽
		if(AppConfig.isNoticeWhenGroupMessage(group.groupId)){
			((SwitchButton) findViewById(R.id.group_shield_message)).setChecked(false);
		}else{
			((SwitchButton) findViewById(R.id.group_shield_message)).setChecked(true);
		}
		// my is null for a group found on the server that this account is no member of
		((TextView) findViewById(R.id.label_my_remark)).setText(my == null ? null : my.getRemark());
		//判断群账号是否自己创建的，如果是自己创建的，则显示解散群按钮，否则显示退出群按钮
		if(group.createAccount.equals(self.account)){
			// Creator branch: dissolve is shown and quit hidden, and only here do the name row and
			// description get click listeners, so only the creator can open those edit dialogs.
			findViewById(R.id.layout_group_bottom_delete).setOnClickListener(this);
			findViewById(R.id.layout_group_bottom_delete).setVisibility(View.VISIBLE);
			
			findViewById(R.id.layout_group_bottom_quit).setOnClickListener(this);
			findViewById(R.id.layout_group_bottom_quit).setVisibility(View.GONE);
			
			findViewById(R.id.layout_group_editable_name).setOnClickListener(this);
			findViewById(R.id.table_arrow_for_group_editable_name).setVisibility(View.VISIBLE);
			findViewById(R.id.group_description).setOnClickListener(this);
		}else{
			// Non-creator branch: quit is shown and dissolve hidden; the name arrow is INVISIBLE
			// and the name row and description get no listener, so tapping them does nothing.
			findViewById(R.id.layout_group_bottom_delete).setOnClickListener(this);
			findViewById(R.id.layout_group_bottom_delete).setVisibility(View.GONE);
			
			findViewById(R.id.layout_group_bottom_quit).setOnClickListener(this);
			findViewById(R.id.layout_group_bottom_quit).setVisibility(View.VISIBLE);
			
			findViewById(R.id.table_arrow_for_group_editable_name).setVisibility(View.INVISIBLE);
		}
		displayMembersIcon();
	}

	@Override
	protected void initEvents() {
		((SwitchButton) findViewById(R.id.group_shield_message)).setOnCheckedChangeListener(this);
		findViewById(R.id.layout_group_clear_message).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_edit_my_remark)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_chat_search_message)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_chat_report)).setOnClickListener(this);
		//进入群聊
		findViewById(R.id.layout_group_bottom_chat).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_group_bottom_chat).setOnClickListener(this);
		requester = new HttpAPIRequester(this);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads the group from the local database so edits made on other screens show up,
		// replacing the copy from the intent (kept when the group has no local row: one found
		// on the server that this account is no member of).
		Group stored = GroupDBManager.getManager().queryGroup(group.groupId);
		group = stored != null ? stored : group;
		initViews();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			AppConfig.saveConfig("ignore_"+group.groupId, "1");
		}else{
			AppConfig.saveConfig("ignore_"+group.groupId, "0");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_group_editable_name://群名称
				modifyGroupName();
				break;
			case R.id.layout_group_member://群聊成员
				GroupMemberListActivity.startActivity(this, group);
				break;
			case R.id.group_description://修改群描述
				modifyGroupDescription();
				break;
			case R.id.layout_edit_my_remark:
				//编辑群备注
				editMyGroupRemark();
				break;
			case R.id.layout_chat_search_message://查找聊天内容
				SearchFragmentActivity.startActivity(this, "group_chat_message", group.groupId);
				break;
			case R.id.layout_group_clear_message: //聊天内容设置，清空聊天消息
				clearGroupMessage();
				break;
			case R.id.layout_chat_report:
				//举报，
				ReportSubmitActivity.startActivity(this, "1", group.groupId);
				break;
			case R.id.TOP_BACK_BUTTON:
				defaultFinish();
				break;
			case R.id.layout_group_bottom_chat:
				//进入群聊
				GroupChatActivity.startActivity(this, group.groupId,group.getShowName());
				// Closes this screen once the chat is launched, so back from the chat does not
				// return to these details.
				defaultFinish();
				break;
			case R.id.layout_group_bottom_delete:
				//解散群，只对群创建者显示
				deleteGroup();
				break;
			
			case R.id.layout_group_bottom_quit:
				//退群，成员退出群
				quitGroup();
				break;
			default:
				break;
		}
	}
	/**
	 * Prefills the dialog with the current remark. On confirm, an empty entry is replaced by the
	 * user's show name (clearing the field and confirming stores that name), then the label, the
	 * local member row and the server are updated in that order.
	 */
	public void editMyGroupRemark() 
    {
		if(my == null){
			return;
		}
		String name = my.getRemark();
		
		final View inputView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_simple_text_input, null);
		
		((HandyTextView)inputView.findViewById(R.id.dialogTitle)).setVisibility(View.GONE);

		((EditText)inputView.findViewById(R.id.textInput)).setText(name);
		new AlertDialog.Builder(this)
			.setView(inputView)
			.setTitle(R.string.label_chat_edit_remark)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String remark = ((EditText)inputView.findViewById(R.id.textInput)).getText().toString();
					if(StringUtils.isEmpty(remark)){
						remark = MobileApplication.self.getShowName();
					}
					GroupDetailActivity.this.my.remark = remark;
					((TextView) GroupDetailActivity.this.findViewById(R.id.label_my_remark)).setText(my.remark);
					GroupMemberDBManager.getManager().update(my);
					Map<String, Object> groupData = new HashMap<String, Object>();
					// The member's map becomes a JSON object wrapped in a one-element array, sent
					// as a string under "memberList" along with groupId and account.
					JSON gmJson =(JSON) JSONObject.toJSON(my.toMap());
					JSONArray gmList = new JSONArray();
					gmList.add(gmJson);
					groupData.put("groupId", group.groupId);
					groupData.put("account", MobileApplication.self.account);
					groupData.put("memberList", gmList.toString());
					// onSuccess returns early for this URL, so a remark update neither broadcasts
					// nor closes the screen.
					requester.execute(new TypeReference<String>(){}.getType(),null, groupData,URLConstant.CONTACT_UPDATE_GROUP_MEMBER_URL);
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// ignore.
				}
			})
			.create()
			.show();
	}
	
	/**
	 * Only asks for confirmation and posts account and groupId; the local group and its messages
	 * are removed in onSuccess, and only when the server returns the ok code.
	 */
	private void deleteGroup(){
		showAlertDialog(getString(R.string.label_group_delete), getString(R.string.label_group_delete_alert), getString(R.string.common_confirm), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Map<String, Object> groupData = getRequestParams();
				requester.execute(new TypeReference<String>(){}.getType(),null, groupData,URLConstant.CONTACT_DELETE_GROUP_URL);
			}
		}, getString(R.string.common_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//ignore
			}
		});
		
	}
	/**
	 * Same flow as deleteGroup but against the quit URL; local cleanup waits for an ok reply in
	 * onSuccess.
	 */
	private void quitGroup(){
		showAlertDialog(getString(R.string.label_group_quit), getString(R.string.label_group_quit_alert), getString(R.string.common_confirm), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Map<String, Object> groupData = getRequestParams();
				requester.execute(new TypeReference<String>(){}.getType(),null, groupData,URLConstant.CONTACT_QUIT_GROUP_URL);
			}
		}, getString(R.string.common_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//ignore
			}
		});
	}
	/**
	 * A multi-line editor of at least five lines, prefilled with the description. Confirmed text
	 * is stored as typed, empty included, with no fallback unlike the remark dialog.
	 */
	private void modifyGroupDescription() {
		final View inputView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_simple_text_input, null);
		EditText inputText = (EditText)inputView.findViewById(R.id.textInput);
		inputText.setSingleLine(false);
		inputText.setMinLines(5);
		inputText.setText(group.description);
		new AlertDialog.Builder(this)
			.setView(inputView)
			.setTitle(getString(R.string.label_group_summary))
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					GroupDetailActivity.this.group.description = ((EditText)inputView.findViewById(R.id.textInput)).getText().toString();
					((TextView) GroupDetailActivity.this.findViewById(R.id.group_description)).setText(group.description);
					GroupDBManager.getManager().update(group);
					Map<String, Object> groupData = group.toMap();
					// The member list is dropped from the map so the server update carries only
					// the group's own fields.
					groupData.remove("memberList");
					GroupManager.getInstance().updateGroupToServer(groupData);
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// ignore.
				}
			})
			.create()
			.show();
	}
	
	/**
	 * The editor is prefilled with the raw name, while group_name is refreshed through
	 * getShowName, so the two labels can differ.
	 */
	private void modifyGroupName() {
		final View inputView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_simple_text_input, null);
		((EditText)inputView.findViewById(R.id.textInput)).setText(group.name);
		new AlertDialog.Builder(this)
			.setView(inputView)
			.setTitle(R.string.label_group_edit_name)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					GroupDetailActivity.this.group.name = ((EditText)inputView.findViewById(R.id.textInput)).getText().toString();
					((TextView) GroupDetailActivity.this.findViewById(R.id.text_group_editable_name)).setText(group.name);
					((TextView) GroupDetailActivity.this.findViewById(R.id.group_name)).setText(group.getShowName());
					GroupDBManager.getManager().update(group);
					Map<String, Object> groupData = group.toMap();
					groupData.remove("memberList");
					GroupManager.getInstance().updateGroupToServer(groupData);
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// ignore.
				}
			})
			.create()
			.show();
	}
	
	/**
	 * Deletes only the local messages stored under the group id after confirmation; no server
	 * request is made and the group itself stays.
	 */
	private void clearGroupMessage() {
		showAlertDialog(getString(R.string.label_group_clear_message), getString(R.string.label_group_clear_message_alert), getString(R.string.common_confirm), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MessageDBManager.getManager().deleteByAccount(group.groupId);
				showCustomToast(R.string.done_success_label);
			}
		}, getString(R.string.common_cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//ignore
			}
		});
	}
	
	@Override
	public void onLeftClick() {
		customDialog.dismiss();
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		if(group.createAccount.equals(self.account)){
			requester.execute(new TypeReference<JSONObject>(){}.getType(),null, URLConstant.CONTACT_CREATE_GROUP_URL);	
		}else{
			requester.execute(new TypeReference<JSONObject>(){}.getType(),null, URLConstant.CONTACT_DELETE_GROUP_MEMBER_URL);
		}
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,String url) {
		dismissLoadingDialog();
		//服务器请求成功
		if(CodeConstant.ReturnCode.ret_ok.equals(code)){
			//删除本地群聊账号以及群聊天记录
			if(URLConstant.CONTACT_DELETE_GROUP_URL.equals(url)){
				GroupDBManager.getManager().deleteGroup(group.groupId);
				MessageDBManager.getManager().deleteByAccount(group.groupId);
			}
			//退出群聊
			if(URLConstant.CONTACT_QUIT_GROUP_URL.equals(url)){
				GroupDBManager.getManager().deleteGroup(group.groupId);
				MessageDBManager.getManager().deleteByAccount(group.groupId);
			}
			if(URLConstant.CONTACT_UPDATE_GROUP_MEMBER_URL.equals(url)){
				return;
			}
			//广播通知删除会话
			Intent intent = new Intent();
			// This broadcast and the finish run for every ret_ok response except a remark update.
			intent.setAction(MessageListFragment.ACTION_DELETE_CHAT);
			intent.putExtra("sender", group.groupId);
			intent.putExtra("type", "1");
			sendBroadcast(intent);
			defaultFinish();
		}
		
	}

	@Override
	public void onFailed(Exception exception) {
		showCustomToast(R.string.done_faild_label);
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String,Object> apiParams = new HashMap<String, Object>();
		apiParams.put("account", self.account);
		apiParams.put("groupId", group.groupId);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog(R.string.doing_label);
	}

	/**
	 * Sets only the member count label, from the size of group.memberList.
	 */
	private void displayMembersIcon() {
		((TextView) findViewById(R.id.group_memberCount)).setText(String.valueOf(group.memberList.size()));
	}
}
