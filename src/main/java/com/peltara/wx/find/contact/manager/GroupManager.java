/*
 * Requests groups from the backend and saves the full group list, with each group's members, into
 * the local group database. The action field records which request was sent last and decides which
 * key getRequestParams(String) fills, so a method must set action before it builds its parameters.
 * Replies arrive in onSuccess on this object, which acts only on the all-groups URL.
 */
package com.peltara.wx.find.contact.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Group;
import com.peltara.wx.entity.GroupMember;
import com.peltara.wx.entity.Page;
import com.peltara.wx.message.manager.GroupDBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 群组处理类 向后台发出群组请求,并保存后台返回的群组数据
 * 
 */
public class GroupManager implements HttpAPIResponser {

	private static GroupManager groupManager;
	private static String tag = ContactsManager.class.getSimpleName();
	private HttpAPIRequester contactsReustApi = new HttpAPIRequester(this);
	/**
	 * Holds "1" after loadAllGroupsFromServer and "3" after updateGroupToServer; it is shared by
	 * all callers of the one instance.
	 */
	private String action = "";

	/***
	 * 获取GroupManager单例
	 *
	 * @return GroupManager的实例
	 */
	public static GroupManager getInstance() {
		if (groupManager == null) {
			groupManager = new GroupManager();
		}
		return groupManager;
	}

	/***
	 * 从后台获取所有群及群成员
	 *
	 * @param myAccounts 我的账号
	 */
	public void loadAllGroupsFromServer(String myAccounts) {

		// Set before getRequestParams runs, so the map gets the account under "account".
		action = "1";
		contactsReustApi.execute(
				new TypeReference<List<Group>>() {
				}.getType(), null, getRequestParams(myAccounts),
				URLConstant.CONTACT_GET_ALL_GROUP_INFO_URL);
	}

	/***
	 * 向后台发出群信息变更的请求
	 *
	 * @param groupData
	 */
	public void updateGroupToServer(Map<String, Object> groupData) {
		action = "3";
		groupData.put("account", MobileApplication.self.account);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, groupData,
				URLConstant.CONTACT_UPDATE_GROUP_INFO_URL);
	}

	public Map<String, Object> getRequestParams(String data) {
		Map<String, Object> requestParams = new HashMap<String, Object>();
		// For "1" the value goes under "account" and for "4" under "groupId"; any other action,
		// "3" included, gives an empty map.
		if ("1".equals(action)) {
			requestParams.put("account", data);
		} else if ("4".equals(action)) {
			requestParams.put("groupId", data);
		}
		return requestParams;
	}

	@Override
	public void onSuccess(Object data, List<?> resultList, Page page,
						  String code, String url) {
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			if (URLConstant.CONTACT_GET_ALL_GROUP_INFO_URL.equals(url)) {
				List<Group> localGroups = new ArrayList<Group>();

				// The reply data is read as a JSON array of group objects; each is parsed into a
				// Group, and its "groupMember" field is parsed separately into the member list set
				// on that group.
				JSONArray groupList = (JSONArray) data;
				for (int i = 0; i < groupList.size(); i++) {
					JSONObject group = groupList.getJSONObject(i);
					Group g = JSONObject.parseObject(group.toJSONString(),
							Group.class);
					List<GroupMember> memberList = JSON.parseArray(
							group.getString("groupMember"), GroupMember.class);
					g.setMemberList(memberList);
					localGroups.add(g);
				}
				// An empty reply saves nothing, so the local groups stay as they were.
				if (localGroups != null && localGroups.size() > 0) {
					GroupDBManager.getManager().saveGroups(localGroups);
				}
			}
		}
	}

	@Override
	public void onRequest() {

	}

	@Override
	public void onFailed(Exception ex) {
		Log.e(tag, "与API后台交互错误，" + ex.getMessage());
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return null;
	}
}
