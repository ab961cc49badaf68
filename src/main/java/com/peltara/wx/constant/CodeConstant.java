/*
 * Gathers the string and number codes shared across the app, using nested interfaces for pure
 * constants and nested classes where a lookup map or formatter objects are needed. Types declared
 * inside an interface are implicitly public and static, so each group is reached as
 * CodeConstant.Group.FIELD without an instance. SMSType and ReturnCode fill a HashMap in static
 * initializers, and their getters return the mapped text, or null for a key with no entry. format
 * holds shared DecimalFormat and SimpleDateFormat instances, while query and geo hold query
 * operator strings and distance constants.
 */
package com.peltara.wx.constant;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * (接口/属性常量定义)
 */
public interface CodeConstant {
	/**
	 * 配置
	 */
	interface Config {
		String IS_FRIST_INSTALL = "is_frist_install";
	}

	/**
	 * 发短信类型
	 */
	class SMSType {	
		public static String SMSTYPE_REGISTER = "RVCode";
		public static String SMSTYPE_FINDPASSWORD = "FPVCode";
		/**
		 * Filled once by the static block below when SMSType is first initialized. It maps a type
		 * code to its SMS text.
		 */
		private static Map<String,String> SMS_TEMPLATE = new HashMap<String,String>();
		static{
			SMS_TEMPLATE.put(SMSTYPE_REGISTER, "微行天下验证码，仅用于注册，请勿告知他人。");
			SMS_TEMPLATE.put(SMSTYPE_FINDPASSWORD, "微行天下验证码，仅用于找回密码，请勿告知他人。");
		}
		/**
		 * Returns text only for "RVCode" and "FPVCode". Any other type, null included, yields null
		 * because HashMap.get returns null for an absent key.
		 */
		public static String getSMSTemplate(String type){
			return SMS_TEMPLATE.get(type);
		}
	}

	class ActivityName {
		public static String MicroTripArticlePublish = "MicroTripArticlePublishActivity";
		public static String TripArticleActivity = "TripArticleActivity";
		public static String FriendCirclePublish = "FriendCirclePublishActivity";
		public static String MySpaceEdit = "MySpaceEditActivity";
	}

	/**
	 * 城市选择用途
	 */
	class CitySelType {
		/**
		 * These two are final, unlike most fields in the neighbouring classes, so they cannot be
		 * reassigned.
		 */
		public static final String infoPublishByCity = "INFOPUBLISH";
		public static final String infoQueryByCity = "INFOQUERY";
	}

	/**
	 * 搜索中各类结果定义
	 */
	class SearchResultType {
		/**
		 * 联系人
		 */
		public static String CONTACT = "0";
		/**
		 * 群聊
		 */
		public static String GROUP = "1";
		/**
		 * 聊天记录
		 */
		public static String MESSAGE_HISTORY = "2";
		
		
		/**
		 * 	子类型定义 SUBTYPE_ <br>
		 * 	0-好友 <br>
		 * 	1-粉丝  <br>
		 * 	2-关注 <br>
		 * 	4-黑名单 <br>
		 */
		public static String SUBTYPE_FRIEND = "0";
		/**
		 * Subtypes "0", "1", "2" and "4" carry the same values as FriendType.TYPE_FRIEND,
		 * TYPE_FANS, TYPE_FOLLOW and TYPE_BLACKLIST.
		 */
		public static String SUBTYPE_FANS = "1";
		public static String SUBTYPE_FOLLOW_ = "2";
		/**
		 * SUBTYPE_FRIEND_MESSAGE shares "0" with SUBTYPE_FRIEND, and SUBTYPE_SYSTEM_MESSAGE shares
		 * "4" with SUBTYPE_BLACKLIST. A subtype string compared on its own therefore cannot tell
		 * the members of either pair apart.
		 */
		public static String SUBTYPE_FRIEND_MESSAGE = "0";
		public static String SUBTYPE_GROUP_MESSAGE = "12";
		public static String SUBTYPE_BLACKLIST = "4";
		/**
		 * 系统消息
		 */
		public static String SUBTYPE_SYSTEM_MESSAGE = "4";
	}
	
	/**
	 * 搜索模式
	 */
	class SearchMode{
		/**
		 * 综合搜索
		 */
		public static final String ALL = "all";
		/**
		 * 单聊天消息
		 */
		public static final String FRIEND_CHAT_MESSAGE = "friend_chat_message";
		/**
		 * 群聊
		 */
		public static final String GROUP_CHAT_MESSAGE = "group_chat_message";
	}
	
	/**
	 * 系统错误代码
	 */
	class ReturnCode {
		/**
		 * Static field initializers and static blocks run top to bottom in the order written, so
		 * each put below runs after the field it reads has been assigned. A put moved above its
		 * field would either fail to compile, if it uses the plain name, or store a null key, if
		 * it is written as ReturnCode.field.
		 */
		public static final String ret_no_login = "4";// 用户未登录
		/**
		 * Public and mutable. It gets 19 entries, one for each ret_ field, keyed by the code
		 * string.
		 */
		public static Map<String, String> msgMap = new HashMap<String, String>();

		public static String ret_ok = "0";
		static {
			msgMap.put(ret_ok, "请求成功！");
		}
		public static String ret_req_param_error = "1";
		static {
			msgMap.put(ret_req_param_error, "请求参数错误！");
		}
		public static String ret_no_auth = "2";
		static {
			msgMap.put(ret_no_auth, "用户无权限！");
		}
		public static String ret_server_busy = "3";
		static {
			msgMap.put(ret_server_busy, "服务器繁忙！");
		}
		static {
			// ret_no_login is declared above as a final constant, so this block can read it. It
			// adds the entry for code "4".
			msgMap.put(ret_no_login, "用户未登录！");
		}
		public static String ret_not_exist_api = "5";
		static {
			msgMap.put(ret_not_exist_api, "api不存在！");
		}
		public static String ret_account_existed = "6";
		static {
			msgMap.put(ret_account_existed, "用户已被注册！");
		}
		public static String ret_account_not_existed = "7";
		static {
			msgMap.put(ret_account_not_existed, "账号不存在！");
		}
		public static String ret_account_error = "8";
		static {
			msgMap.put(ret_account_error, "用户名和密码不匹配！");
		}
		/**
		 * 手机号码已注册
		 */
		public static String ret_mobile_error = "9";
		static {
			msgMap.put(ret_mobile_error, "手机号码已注册！");
		}
		public static String ret_mobileormobile_not_existed = "10";
		static {
			msgMap.put(ret_mobileormobile_not_existed, "微行号或手机号不存在！");
		}
		public static String ret_password_error = "11";
		static {
			msgMap.put(ret_password_error, "密码不正确！");
		}
		public static String ret_verify_code_error = "12";
		static {
			msgMap.put(ret_verify_code_error, "验证码不正确或已失效！");
		}
		public static String ret_mobile_not_existed = "13";
		static {
			msgMap.put(ret_mobile_not_existed, "手机号码不存在！");
		}
		/**
		 * The failure code is the string "-1", so lookups must pass it with the minus sign as
		 * text.
		 */
		public static String ret_process_faild = "-1";
		static {
			msgMap.put(ret_process_faild, "处理失败，内部错误！");
		}
		/**
		 * "200" and "500" here are the same strings as Config.ReturnCode.CODE_200 and CODE_500.
		 */
		public static String ret_message_send_success = "200";
		static {
			msgMap.put(ret_message_send_success, "消息发送成功！");
		}
		public static String ret_message_send_faild = "500";
		static {
			msgMap.put(ret_message_send_faild, "消息发送失败！");
		}

		/**
		 * CODE_101 is never put into msgMap, so getMsgByRetCode("101") returns null.
		 */
		public static final String CODE_101 = "101";

		public static String ret_blacklist = "501";
		static {
			msgMap.put(ret_blacklist, "已被对方拉黑，不能发送消息！");
		}
		public static String ret_friend_existed = "100";
		static {
			msgMap.put(ret_friend_existed, "好友已存在！");
		}

		/**
		 * @description <br>
		 *              根据错误码，返回错误信息
		 * @param ret
		 */
		public static String getMsgByRetCode(String ret) {
			// Plain HashMap lookup. For example, "8" yields "用户名和密码不匹配！", while an unmapped code
			// or null yields null, which callers must handle.
			String msg = msgMap.get(ret);
			return msg;
		}
	}
	
	/**
	 * 关注类型
	 */
	class FriendType {
		public static final String TYPE_FRIEND = "0";
		public static final String TYPE_FANS = "1";
		public static final String TYPE_FOLLOW = "2";
		public static final String TYPE_STRANGER = "3";
		/**
		 * TYPE_STRANGER "3" and TYPE_REPORT_AND_BLACKLIST "5" have no matching SearchResultType
		 * subtype.
		 */
		public static final String TYPE_BLACKLIST = "4";
		public static final String TYPE_REPORT_AND_BLACKLIST = "5";
	}
	
	/**
	 * 举报
	 */
	class ReportObjectType{
		public static final String OBJECT_TYPE = "object_type";
		public static final String TYPE_USER = "0";
		public static final String TYPE_GROUP = "1";
		public static final String TYPE_ARTICLE = "2";
		public static final String OBJECT_ID = "object_id";

	}
	
	class FriendCatalog{
		/**
		 * The catalog codes start at "1", whereas FriendType starts at "0".
		 */
		public static final String TYPE_MY_FRIEND = "1";
		public static final String TYPE_MY_FAMILY = "2";
		public static final String TYPE_MY_COWORKER = "3";
		public static final String TYPE_MY_CLASSMATE = "4";
	}
	
	/**
	 * These are int codes, unlike the string codes elsewhere, so == compares them directly.
	 */
	class FriendCircleSubmitType{
		/** 查看朋友圈列表类型 */
		public static final int requestListType = 1;
		/** 点赞类型 */
		public static final int requestCommentType = 2;
		/** 鄙视类型 */
		public static final int requestDisgoodType = 3;
	}
	
	/**
	 * 消息类型定义
	 */
	interface MessageType {
		/**
		 * 好友聊天
		 */
		String TYPE_FRIEND_CHAT = "0";
		/**
		 * 系统提示消息
		 */
		String TYPE_SYSTEM = "4";
		/**
		 * Every message type is a string, so compare with equals. TYPE_SYSTEM "4" has the same
		 * value as SearchResultType.SUBTYPE_SYSTEM_MESSAGE.
		 */
		String TYPE_TO_GROUP = "1";
		String TYPE_FROM_GROUP = "2";
		/**
		 * 无类型信息 <br>
		 * 断开连接后 发送或接收的信息在断开期间将被改为该类型
		 */
		String TYPE_999 = "999";
		
		/**提示消息定义*/
		/**
		 * 系统提示消息<br>
		 * 如与登录用户无关 <br>
		 * 则直接放入消息库显示
		 */
		String TYPE_SYSTEM_NOTIC = "41";
		/**
		 * 提示消息<br>
		 * 如接收到足迹新回复<br>
		 *  则 提示可评论该回复
		 */
		String TYPE_SYSTEM_OPERATE = "42";
		/**
		 * 禁言
		 */
		String TYPE_SYSTEM_SILENT = "40";
		/**
		 * 系统提示添加好友
		 */
		String TYPE_SYSTEM_ADD_FRIEND = "4101";
		/**
		 * 系统提示成为好友
		 */
		String TYPE_SYSTEM_BE_FRIEND = "4102";

		/**
		 * 系统提示删除好友 
		 */
		String TYPE_SYSTEM_DELETE_FRIEND = "4203";
		
		/**
		 * 系统提示加入群组
		 */
		String TYPE_SYSTEM_JOIN_GROUP = "4123";

		/**
		 * 系统提示群成员变更
		 */
		String TYPE_SYSTEM_GROUP_MEMBER_CHANGE = "4025";

		/**
		 * 系统提示退出群组
		 */
		String TYPE_SYSTEM_QUIT_GROUP = "4124";
		
		
		/**
		 * 系统提示被移除群成员
		 */
		String TYPE_SYSTEM_KICKOUT_GROUP_MEMBER = "4026";
		
		/**
		 * 系统提示 好友信息更新
		 */
		String TYPE_SYSTEM_FRIENDS_INFO_UPDATE = "4220";
		
		/**
		 * 系统提示 群信息更新
		 */
		String TYPE_SYSTEM_GROUP_INFO_UPDATE = "4221";

		/**
		 * 系统提示 群成员信息更新
		 */
		String TYPE_SYSTEM_GROUP_MEMBER_INFO_UPDATE = "4227";
		/**
		 * 系统提示 群已被删除
		 */
		String TYPE_SYSTEM_DELETE_GROUP = "4222";
		
		/**游记*/
		String TYPE_800 = "800";
		String TYPE_801 = "801";
		String TYPE_802 = "802";
		
		/**足迹*/
		String TYPE_900 = "900";
		String TYPE_901 = "901";
		String TYPE_902 = "902";
	}

	/**
	 * 消息状态
	 */
	interface MessageStatus {
		/**
		 * 待发送
		 */
		String STATUS_NO_SEND = "0";
		/**
		 * 发送中
		 */
		String STATUS_SENDING = "1";
		/**
		 * 已发送
		 */
		String STATUS_SENDED = "2";
		/**
		 * 未读
		 */
		String STATUS_NO_READ = "3";
		/**
		 * 已阅读
		 */
		String STATUS_READED = "4";
		/**
		 * 语音已阅读
		 */
		String STATUS_READED_OF_VOICE = "5";
		/**
		 * 发送失败
		 */
		String STATUS_SEND_FAILURE = "-2";
		/**
		 * 断开连接
		 */
		String STATUS_999 = "999";
	}

	/***
	 * 消息文件类型
	 * 
	 */
	interface MessageFileType {
		/**
		 * 文字
		 */
		String TYPE_TEXT = "0";

		/**
		 * 语音
		 */
		String TYPE_VOICE = "2";
		/**
		 * 图片
		 */
		String TYPE_IMAGE = "1";

		/**
		 * 附件
		 */
		String TYPE_FILE = "3";

		/**
		 * 地图
		 */

		String TYPE_MAP = "4";
	}

	interface User {
		String SYSTEM = "system";
	}
	
	/**
	 * 微游记文章类型
	 */
	class MicroTripType{
		/**
		 * These reuse the digits "0" to "2" that type.article_* also uses, but under different
		 * names, so the two sets are not interchangeable.
		 */
		public static String ARTICLE_TYPE_LOCAL = "0";
		public static String ARTICLE_TYPE_GOSSIPY = "1";
		public static String ARTICLE_TYPE_TRIP = "2";
	}

	/**
	 * Every table name carries the wx_ prefix.
	 */
	class table {
		public static String table_name_user = "wx_user";
		public static String table_name_friends = "wx_friends";
		public static String table_name_friend_catalog = "wx_friend_catalog";
		public static String table_name_group = "wx_group";
		public static String table_name_group_member = "wx_group_member";
		public static String table_name_message = "wx_message";
		public static String table_name_article = "wx_article";
		public static String table_name_article_comment = "wx_article_comment";
		public static String table_name_friendcirclearticle = "wx_friendcirclearticle";
		public static String table_name_friendcirclecomment = "wx_friendcirclecomment";
	}

	/**
	 * Several code families live in one class, and the same digit means different things in each
	 * family, so always compare within one family.
	 */
	class type {
		public static String article_micronote = "0";
		public static String article_micromsg = "1";
		public static String article_microtrip = "2";

		/**
		 * Here image is "0" and audio "1", while MessageFileType uses "1" for image and "2" for
		 * voice. The two encodings must not be mixed.
		 */
		public static String file_img = "0";
		public static String file_audio = "1";
		public static String file_other = "$lte";

		public static String traffic_walk = "0";
		public static String traffic_bicycle = "1";
		public static String traffic_car = "2";
		public static String traffic_train = "3";
		public static String traffic_airplane = "4";
		public static String traffic_ship = "5";
		public static String traffic_other = "6";

		public static String comment_press_good = "0";
		public static String comment_comment = "1";

		public static String user_level_0 = "0";
		public static String user_level_1 = "1";
		public static String user_level_2 = "2";
		public static String user_level_3 = "3";
		public static String user_level_4 = "4";
		public static String user_level_5 = "5";

		public static String user_type_personal = "0";
		public static String user_type_enterprise = "1";
	}

	/**
	 * decimalFormat "#0.00" keeps at least one integer digit and exactly two decimals: 3.14159
	 * becomes "3.14" and 0.5 becomes "0.50". The date formats share single instances across all
	 * callers.
	 */
	class format {
		/*
		 * 字符格式化
		 */
		public static DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		/**
		 * 日期字符串
		 */
		public static SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");

		/**
		 * 月日字符串
		 */
		public static SimpleDateFormat dateFormatMD = new SimpleDateFormat(
				"MM-dd");

		/**
		 * 中文日期字符串
		 */
		public static SimpleDateFormat dateFormatCN = new SimpleDateFormat(
				"yyyy年MM月dd日");

		/**
		 * 短日期时间格式
		 */
		public static SimpleDateFormat dateFormatMDHM = new SimpleDateFormat(
				"MM-dd HH:mm");

		/**
		 * 长日期时间格式
		 */
		public static SimpleDateFormat dateFormatCNHM = new SimpleDateFormat(
				"yyyy年MM月dd日 HH时mm分");
	}
	
	/**
	 * The $-prefixed values follow MongoDB query operator names, while equality is written as "="
	 * rather than as an operator.
	 */
	class query{
		public static String query_operator_equals = "=";
		public static String query_operator_no_equals = "$ne";
		public static String query_operator_like = "$regex";
		public static String query_operator_less_ = "$lt";
		public static String query_operator_bigger = "$gt";
		public static String query_operator_less_equals = "$lte";
		public static String query_operator_bigger_equals = "$gte";
		public static String query_operator_in_equals = "$in";
		
		public static int near_query_num = 1000;
		
		/**
		 * pgSize is 10 and near_query_num is 1000. Both are plain ints that can be reassigned.
		 */
		public static int pgSize = 10;
	}
	
	class geo{
		/**
		 * 6371393 is the Earth's mean radius in metres, about 6371 km. near_max_distance is
		 * 500*1000, which is computed as an int, widened to 500000.0 and measured in the same
		 * metres, i.e. 500 km.
		 */
		public static double earth_radius = 6371393;
		
		public static double near_max_distance = 500*1000;
		
		/**
		 * km is an int, so an int distance divided by it truncates: 2500 / km gives 2, while
		 * 2500.0 / km gives 2.5. Passed through decimalFormat, 2.5 shows as "2.50" with unit_km.
		 */
		public static int km = 1000;
		
		public static String unit_m = "米";
		public static String unit_km = "公里";
	}
}
