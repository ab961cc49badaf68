/*
 * Lets the user find a contact by account or mobile number, or a group by ID, and opens the
 * matching detail screen, or starts creating a group. Each search checks the local friend or group
 * store first and asks the server only when nothing is found there. The server reply comes back
 * through onSuccess, which tells the two searches apart by the action URL. Both searches send the
 * same parameter map, built in getRequestParams.
 */
package com.peltara.wx.find.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.db.util.StringUtils;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BeanHandle;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;
import com.peltara.wx.find.contact.groups.GroupDetailActivity;
import com.peltara.wx.find.contact.groups.SelectGroupMemberActivity;
import com.peltara.wx.message.manager.FriendDBManager;
import com.peltara.wx.message.manager.GroupDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加中心
 */
public class AddCenterActivity extends BaseFragmentActivity implements HttpAPIResponser, View.OnClickListener{
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_contact_add_center);
		
		initViews();
	}

	/**
	 * Created in initViews with this activity as its responder, so initViews must run before any
	 * click reaches onClick.
	 */
	HttpAPIRequester requester;	
	public void initViews() {
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.common_add);
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON_TEXT).setVisibility(View.GONE);
		findViewById(R.id.queryGroupButton).setOnClickListener(this);
		findViewById(R.id.createGroupBar).setOnClickListener(this);
		findViewById(R.id.queryUserButton).setOnClickListener(this);
		
		requester = new HttpAPIRequester(this);
	}
	
	@Override
	protected void initEvents() {
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.queryUserButton:
		    	String account = ((EditText) findViewById(R.id.account)).getText().toString();
		    	// An empty account does nothing; otherwise the text is tried locally as an account
		    	// first, then as a mobile number.
		    	if(StringUtils.isNotEmpty(account)){
		    		Friends friend = FriendDBManager.getManager().queryFriend(account);
		    		if(friend == null){
		    			friend = FriendDBManager.getManager().queryFriendByMobile(account);
		    		}
		    		if(friend == null){
		    			// No local match, so the server is asked; it gets the account text through
		    			// getRequestParams, and a hit arrives in onSuccess as a User.
		    			requester.execute(new TypeReference<User>(){}.getType(), null, URLConstant.USER_FIND_BY_ACCOUNT_OR_MOBILE_URL);
		    		}else{
		    			Intent intent = new Intent(this, FriendDetailActivity.class);
		    			intent.putExtra("other", friend);
		    			startActivity(intent);
		    		}
		    	}
		    	break;
		    case R.id.queryGroupButton:
		    	String groupId = ((EditText) findViewById(R.id.groupId)).getText().toString();
		    	// Looked up locally first; only a miss sends the server request, whose reply
		    	// onSuccess handles as a Group.
		    	Group group = GroupDBManager.getManager().queryGroup(groupId);
		    	if(group == null){
		    		requester.execute(new TypeReference<Group>(){}.getType(), null, URLConstant.CONTACT_FIND_GROUP_URL);
		    	}else{
		    		Intent intent = new Intent(this, GroupDetailActivity.class);
	    			intent.putExtra("other", group);
	    			startActivity(intent);
		    	}
		    	break;
		    case R.id.createGroupBar:
		    	SelectGroupMemberActivity.startActivity(this, null, SelectGroupMemberActivity.ACTION_CREATE);
		    	// Finishing here means that leaving member selection does not return to this
		    	// screen.
		    	defaultFinish();
		    	break;
			case R.id.TOP_BACK_BUTTON:
				defaultFinish();
				break;
		}
	}
	
	public void onSuccess(Object result, List<?> resultList, Page pageInfo, String status,
                          String action) {
		// A non-ok status skips straight to closing the loading dialog with no message; an ok
		// status with a null result means nothing was found.
		if(CodeConstant.ReturnCode.ret_ok.equals(status)){
			if(result == null){
				showCustomToast(R.string.tip_search_noresult);
			}else{
				/** 通过账号或手机查找用户 */
				if(URLConstant.USER_FIND_BY_ACCOUNT_OR_MOBILE_URL.equals(action)){
					Friends friend = new Friends();
					// The server User is copied into a new Friends, so FriendDetailActivity gets
					// the same extra type as the local-friend path in onClick.
					BeanHandle.coverBean2Bean(result, friend);
	    			friend.setFriendType("3");//陌生人标识
	    			
	    			Intent intent = new Intent(this, FriendDetailActivity.class);
	    			intent.putExtra("other", friend);
	    			startActivity(intent);
				}
				/** 群ID查找群信息 */
				if(URLConstant.CONTACT_FIND_GROUP_URL.equals(action)){
					Intent intent = new Intent(this, GroupDetailActivity.class);
	    			intent.putExtra("other", (Group)result);
	    			startActivity(intent);
				}
			}
		}
		dismissLoadingDialog();
	}

	public void onFailed(Exception e) {
		dismissLoadingDialog();
		showCustomToast(R.string.done_faild_label);
	}

	public Map<String, Object> getRequestParams() {
		Map<String, Object> apiParams = new HashMap<String, Object>();
		// Both keys carry the same text, so one input serves whichever of account or mobile the
		// server matches; typing 13800000000 sends account=13800000000 and mobile=13800000000.
		// groupId is included whichever search ran.
		apiParams.put("account", ((EditText) findViewById(R.id.account)).getText().toString());
		apiParams.put("mobile", ((EditText) findViewById(R.id.account)).getText().toString());
		apiParams.put("groupId", ((EditText) findViewById(R.id.groupId)).getText().toString());
		return apiParams;
	}

	public void onRequest() {
		showLoadingDialog(getString(R.string.loading_label, getString(R.string.common_query)));
	}
	
}
