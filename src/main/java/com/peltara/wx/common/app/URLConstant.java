/*
 * Builds every server endpoint the client calls by appending a relative path to one root, so
 * changing the root moves all endpoints at once. The paths are grouped by area: account, the
 * user's own profile and settings, messaging, contacts and groups, trip posts, visitors and
 * feedback, and friend-circle posts.
 */
package com.peltara.wx.common.app;

/**
 * 接口地址定义类
 */
public class URLConstant {
	//服务API接口的根目录 
	public static final String IMWX_API_SERVER_URL = "http://api.server.example:80/imwx-api/";
	
	/**
	 * Both root constants are static final with constant-expression values, so they are folded at
	 * compile time and are already set when the non-final fields below are initialised. Every
	 * endpoint except the APK download folder is built from this api/ prefix.
	 */
	public static final String API_URL = IMWX_API_SERVER_URL + "api/";

	/**
	 * The endpoint fields are not final, so each value is fixed when the class is first
	 * initialised and can still be reassigned at run time. A reassignment is seen only by code
	 * that reads the field afterwards.
	 */
	public static String USER_NEARBY_URL = API_URL + "near/getNearUserList.do";
	
	/**
	 * Account endpoints cover registration, existence checks for an account name or a mobile
	 * number, lookup and login. Password recovery by mobile takes three calls in turn: send a
	 * validation code, check it, then modify the password.
	 */
	public static String USER_REGISTER_URL = API_URL + "account/register.do";
	
	public static String USER_ACCOUNT_ISEXIST_URL = API_URL + "account/isExistAccount.do";
	
	public static String USER_FIND_BY_ACCOUNT_OR_MOBILE_URL = API_URL + "account/find.do";

	public static String USER_FIND_ACCOUNT_URL = API_URL + "account/findAccount.do";
	
	public static String USER_MOBILE_ISEXIST_URL = API_URL + "account/isExistMobile.do";
	
	public static String USER_LOGIN_URL = API_URL + "account/login.do";
	
	public static String USER_MOBILE_FINDPASSWORD_URL = API_URL + "account/findpasswordSendValidateCode.do";
	
	public static String USER_VALIDATEMOBILE_FINDPASSWORD_URL = API_URL + "account/findpasswordValidateCode.do";
	
	public static String USER_UPDATEPASSORD_URL = API_URL + "account/modifyPwByMobile.do";
	
	/**
	 * Endpoints under the me/ path read and update profile data and the password, and fetch the
	 * user's own collections, comments and posts.
	 */
	public static String USER_PROFILE_URL = API_URL + "me/getMeInfo.do";
	
	public static String USER_UPDATE_PROFILE_URL = API_URL + "me/updateMeInfo.do";

	public static String USER_MODIFY_PASSWORD_URL = API_URL + "me/modifyPassword.do";
	
	public static String USER_MYCOLLECTION_URL = API_URL + "me/getMyCollection.do";
	
	public static String USER_MYCOMMENT_URL = API_URL + "me/getMyComment.do";
	
	public static String USER_MYMICROGOSSIPY_URL = API_URL + "me/getMymicrogossipy.do";
	
	public static String USER_MYMICROTRIP_URL = API_URL + "me/getMymicrotrip.do";
	
	public static String MESSAGE_SEND_URL = API_URL + "messaging/sendMessage.do";
	
	public static String MESSAGE_RECEIVED_URL = API_URL + "messaging/receivedMessage.do";
	
	/**
	 * Friend, friend-catalog and blacklist operations share the discovery/contact/ prefix. The
	 * path segments are sent exactly as written here, so any rename must match the server.
	 */
	public static String CONTACT_ADD_FRIEND = API_URL + "discovery/contact/addFriend.do";
	
	public static String CONTACT_GET_ALL_FRIEND = API_URL + "discovery/contact/getAllFriends.do";
	
	public static String CONTACT_DELETE_FRIEND = API_URL + "discovery/contact/deleteFriend.do";
	
	public static String CONTACT_UPDATE_FRIEND = API_URL + "discovery/contact/upadteFriend.do";
	
	public static String CONTACT_ADD_FRIEN_DCATALOG	 = API_URL + "discovery/contact/addFriendsCatalog.do";
	
	public static String CONTACT_UPDATE_FRIEND_DCATALOG = API_URL + "discovery/contact/upadteFriendCatalog.do";
	
	public static String CONTACT_DELETE_FRIEND_DCATALOG = API_URL + "discovery/contact/deleteFriendCatalog.do";
	
	public static String CONTACT_ADD_TO_BLACKLIST = API_URL + "discovery/contact/addToBlackList.do";
	
	public static String CONTACT_DELETE_FROM_BLACKLIST = API_URL + "discovery/contact/deleteFromBlackList.do";
	
	/**
	 * Group creation, deletion, quitting and membership changes live under discovery/group/.
	 * CONTACT_GET_ALL_GROUP_INFO_URL lists groups by account, while CONTACT_FIND_GROUP_URL fetches
	 * a single group by id.
	 */
	public static String CONTACT_CREATE_GROUP_URL = API_URL + "discovery/group/createGroup.do";
	
	public static String CONTACT_MODIFY_GROUP_MEMBER_LIST_URL = API_URL + "discovery/group/modifyGroupMemberList.do";

	public static String CONTACT_DELETE_GROUP_URL = API_URL + "discovery/group/deleteGroup.do";

	public static String CONTACT_QUIT_GROUP_URL = API_URL + "discovery/group/quitGroup.do";
	
	public static String CONTACT_FIND_GROUP_URL =API_URL + "discovery/group/getGroupById.do";
	
	public static String CONTACT_UPDATE_GROUP_INFO_URL = API_URL + "discovery/group/updateGroup.do";

	public static String CONTACT_ADD_GROUP_MEMBER_URL = API_URL + "discovery/group/addGroupMember.do";
	
	public static String CONTACT_DELETE_GROUP_MEMBER_URL = API_URL + "discovery/group/deleteGroupMember.do";
	
	public static String CONTACT_UPDATE_GROUP_MEMBER_URL = API_URL + "discovery/group/updateGroupMember.do";
	
	public static String CONTACT_GET_ALL_GROUP_INFO_URL = API_URL + "discovery/group/getAllGroupByAccount.do";
	
	/**
	 * Trip-post endpoints cover publishing, listing, fetching and posting replies, dislike,
	 * collect and uncollect, and deletion.
	 */
	public static String MICROTRIP_PUBLISH_URL = API_URL + "microtrip/publish.do";
	
	public static String MICROTRIP_GETLIST_URL = API_URL + "microtrip/findList.do";
	
	public static String MICROTRIP_GETREPLY_URL = API_URL + "microtrip/findReplyByArticle.do";
	
	public static String MICROTRIP_REPLY_URL = API_URL + "microtrip/replyArticle.do";
	
	public static String MICROTRIP_DISLIKE_URL = API_URL + "microtrip/disLike.do";
	
	public static String MICROTRIP_DOCOLLECTION_URL = API_URL + "microtrip/doCollect.do";
	
	public static String MICROTRIP_DISCOLLECTION_URL = API_URL + "microtrip/disCollect.do";
	
	public static String MICROTRIP_DELETE_URL = API_URL + "microtrip/delete.do";
	
	/**
	 * UpgradeManger posts to this URL and sends the installed versionCode with the request.
	 */
	public static String SETTING_APP_UPDATE_CHECK_URL = API_URL + "me/setting/update/hasNewAppVersion.do";
	
	/**
	 * Unlike the other endpoints, this folder hangs off the server root rather than API_URL, so it
	 * sits outside the api/ path.
	 */
	public static String LATEST_APP_DOWNLOAD_URL = IMWX_API_SERVER_URL +"apk/files/";

	/**
	 * Recording a visit and reading the visit history both use the me/vistor/ prefix. Suggestions
	 * and reports each have their own me/ sub-path.
	 */
	public static String ME_VISITOR_NEW_VISIT = API_URL + "me/vistor/visit.do";
	
	public static String ME_VISITOR_GET_VISITOR_HISTORY = API_URL + "me/vistor/getVisitorHistory.do";
	
	public static String ME_SETTING_SUGGEST_SUBMIT_SUGGESTION_URL = API_URL + "me/suggest/saveSuggestion.do";
	
	public static String ME_SETTING_SUGGEST_SUBMIT_REPORT_URL = API_URL + "me/report/saveReport.do";
	
	/**
	 * Friend-circle endpoints cover publishing, listing, replying and dislike, like the trip set.
	 * They add the user's own list, a nearby list, and separate deletion of comments and of
	 * articles.
	 */
	public static String FRIENDCIRCLE_ARTICLE_PUBLISH_URL = API_URL + "friendcircle/publish.do";
	public static String FRIENDCIRCLE_COMMENT_DELETE_URL = API_URL + "friendcircle/deleteComment.do";
	public static String FRIENDCIRCLE_RELEVANTLIST_URL = API_URL + "friendcircle/findList.do";
	public static String FRIENDCIRCLE_REPLY_URL = API_URL + "friendcircle/replyArticle.do";
	public static String FRIENDCIRCLE_DISLIKE_URL = API_URL + "friendcircle/disGood.do";
	public static String FRIENDCIRCLE_MYLIST_URL = API_URL + "friendcircle/findMyList.do";
	public static String FRIENDCIRCLE_MYNEARLIST_URL = API_URL + "friendcircle/findMyNearList.do";
	public static String FRIENDCIRCLEARTICLE_DELETE_URL = API_URL + "friendcircle/deleteArticle.do";
}
