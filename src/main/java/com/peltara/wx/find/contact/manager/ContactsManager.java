/*
 * Sends friend and contact-group requests to the backend through one HttpAPIRequester and writes
 * the replies into the local friend database. Every request method builds a parameter map, usually
 * putting an account under "account", and calls execute with a result type, the map and a URL
 * constant. Replies come back to onSuccess or onFailed on this same object, since it passes itself
 * to the requester. onSuccess does not look at the URL and reacts only to the shape of the reply:
 * a list, or a single Friends object.
 */
package com.peltara.wx.find.contact.manager;

import com.alibaba.fastjson.TypeReference;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Friends;
import com.peltara.wx.entity.Page;
import com.peltara.wx.message.manager.FriendDBManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 联系人处理管理类
 * 
 */
public class ContactsManager implements HttpAPIResponser {

	private static ContactsManager contactsManager;

	private static String tag = ContactsManager.class.getSimpleName();

	private HttpAPIRequester contactsReustApi = new HttpAPIRequester(this);

	/***
	 * 获取ContactsManager单例
	 *
	 * @return ContactsManager的实例
	 */
	public static ContactsManager getInstance() {
		// The first call creates the instance, and later calls return the same one.
		if (contactsManager == null) {
			contactsManager = new ContactsManager();
		}
		return contactsManager;
	}

	/**
	 * Builds the two-key map used by the friend-list and delete requests: the signed-in account
	 * and the other account.
	 */
	public Map<String, Object> getRequestParams(String friendAccount) {
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("account", MobileApplication.self.account);
		requestParams.put("friendAccount", friendAccount);
		return requestParams;
	}

	/***
	 * 根据好友的账号从服务器获取好友的信息
	 *
	 * @param frindAccount
	 */
	public void loadFriendsFromServer(String... frindAccount) {

		Map<String, Object> requestParams = new HashMap<String, Object>();
		// Each pass puts the current account under "account", replacing the previous one, and
		// sends one request per account; with no accounts, nothing is sent.
		for (String account : frindAccount) {
			requestParams.put("account", account);
			contactsReustApi.execute(
					new TypeReference<Friends>() {
					}.getType(), null, requestParams,
					URLConstant.USER_FIND_ACCOUNT_URL);
		}
	}

	/***
	 * 根据自己的账号从服务器获取所有好友信息
	 *
	 * @param myAccounts
	 */
	public void loadAllFriendsFromServer(String myAccounts) {
		// Unlike the other calls, this one passes the type in the second argument, so the reply
		// reaches onSuccess as a list and replaces the whole local friend table.
		contactsReustApi.execute(null,
				new TypeReference<List<Friends>>() {
				}.getType(), getRequestParams(myAccounts),
				URLConstant.CONTACT_GET_ALL_FRIEND);
	}

	/***
	 * 向后台发出删除好友的请求
	 *
	 * @param friendAccount
	 */
	public void deleteFriendToServer(String friendAccount) {
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null,
				getRequestParams(friendAccount),
				URLConstant.CONTACT_DELETE_FRIEND);
	}

	/***
	 * 向后台发出添加好友的请求
	 *
	 * @param friendData
	 */
	public void addFriendToServer(Map<String, Object> friendData) {
		// The caller's map is changed in place: "account" is set to the signed-in account,
		// overwriting any value the caller put there.
		friendData.put("account", MobileApplication.self.account);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, friendData,
				URLConstant.CONTACT_ADD_FRIEND);
	}

	/***
	 * 向后台发出将好友加入黑名单的请求
	 *
	 * @param friendData
	 */
	public void addToBlackListToServer(Map<String, Object> friendData) {
		friendData.put("account", MobileApplication.self.account);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, friendData,
				URLConstant.CONTACT_ADD_TO_BLACKLIST);
	}

	/***
	 * 向后台发出将好友移出黑名单的请求
	 *
	 * @param friendData
	 */
	public void deleteFromBlackListToServer(Map<String, Object> friendData) {
		friendData.put("account", MobileApplication.self.account);
		contactsReustApi.execute(
				new TypeReference<Friends>() {

				}.getType(), null, friendData,
				URLConstant.CONTACT_DELETE_FROM_BLACKLIST);
	}

	/***
	 * 向后台发出更新好友的请求
	 *
	 * @param friendData
	 */
	public void updateFriendToServer(Map<String, Object> friendData) {
		friendData.put("account", MobileApplication.self.account);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, friendData,
				URLConstant.CONTACT_UPDATE_FRIEND);
	}

	/***
	 * 向后台发出(用户)新增联系人组请求
	 *
	 * @param myAccount   我的账号
	 * @param friendData  需要自己的好友的相关信息
	 */
	public void createFriendCatalogToServer(String myAccount,
			Map<String, Object> friendData) {
		// Here the account comes from the argument, not from the signed-in user.
		friendData.put("account", myAccount);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, friendData,
				URLConstant.CONTACT_ADD_FRIEN_DCATALOG);
	}

	/***
	 * 向后台发出(用户)更新联系人组请求
	 *
	 * @param myAccount  我的账号
	 * @param friendData  需要自己的好友的相关信息
	 */
	public void updateFriendCatalogToServer(String myAccount,
			Map<String, Object> friendData) {
		friendData.put("account", myAccount);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, friendData,
				URLConstant.CONTACT_UPDATE_FRIEND_DCATALOG);
	}

	/***
	 * 向后台发出(用户)删除联系人组请求
	 *
	 * @param myAccount  我的账号
	 * @param friendData  需要自己的好友的相关信息
	 */
	public void deleteFriendCatalogToServer(String myAccount,
			Map<String, Object> friendData) {
		friendData.put("account", myAccount);
		contactsReustApi.execute(
				new TypeReference<Friends>() {
				}.getType(), null, friendData,
				URLConstant.CONTACT_DELETE_FRIEND_DCATALOG);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
						  String url) {

		// Replies are used only when the code equals ret_ok; other codes are dropped without
		// logging.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			if (list != null) {
				List<Friends> localFriends = (List<Friends>) list;
				// A non-null list is treated as the full friend list, so the table is emptied
				// first and friends missing from the reply are removed; for example, a local table
				// of 5 and a reply of 3 leaves 3 rows.
				FriendDBManager.getManager().truncate();
				FriendDBManager.getManager().saveFriends(localFriends);
			}
			// Any single Friends reply, from whichever request, is passed to updateFriend.
			if (data instanceof Friends) {
				Friends friend = (Friends) data;
				FriendDBManager.getManager().updateFriend(friend);
			}
		}
	}

	@Override
	public void onFailed(Exception e) {
		Log.e(tag, "与API后台交互错误，" + e.getMessage());
	}

	@Override
	public Map<String, Object> getRequestParams() {
		return null;
	}

	@Override
	public void onRequest() {

	}

}
