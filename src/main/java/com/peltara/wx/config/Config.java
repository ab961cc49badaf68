/*
 * Holds the app's shared settings as public static fields grouped into nested static classes:
 * request keys, status codes, broadcast action names, connection timing, data keys, exception
 * names, message encoding, cache keys and download and upload settings. Nothing here runs logic,
 * and other code reads the values directly. Most fields are not final, so code can reassign them
 * at runtime, and every reader then sees the new value.
 */
package com.peltara.wx.config;

public class Config {


	public static String CACHE_DIR = "";

	public static String OSS_BUCKET_NAME = "";

	public static String OSS_ACCESS_KEY = "";

	public static String OSS_ACCESS_ID = "";

	/**
	 * Each request key's value is the same text as its field name.
	 */
	public static class RequestKey {
		public static String client_bind = "client_bind";
		public static String client_messaging = "client_messaging";
		public static String client_heartbeat = "client_heartbeat";
		public static String client_logout = "client_logout";
		public static String client_get_offline_message = "client_get_offline_message";

	}

	/**
	 * The codes are strings, so compare them with equals rather than ==, and compare them as text
	 * rather than as HTTP integers.
	 */
	public static class ReturnCode {
		public static String CODE_404 = "404";// 404 服务器响应为：您请求的资源不存在
		public static String CODE_403 = "403";// 403 接口访问出错
		public static String CODE_405 = "405";// 405 请求方式错误
		public static String CODE_200 = "200";
		public static String CODE_206 = "206";// 206 请求参数缺失
		public static String CODE_500 = "500";
	}

	/**
	 * Every action except network_changed and service_action is prefixed with this code's package
	 * name. network_changed equals the Android platform's connectivity-change broadcast action, so
	 * it matches the system broadcast rather than one defined here.
	 */
	public static class action {
		public static final String disconnect = "com.peltara.wx.DISCONNECT";

		public static final String connect_closed = "com.peltara.wx.CONNECT_CLOSED";
		public static final String connect_state = "com.peltara.wx.CONNECT_STATUS";

		public static final String message_send = "com.peltara.wx.MESSAGE_SEND";
		public static final String message_send_success = "com.peltara.wx.MESSAGE_SEND_SUCCESS";
		public static final String message_send_failed = "com.peltara.wx.MESSAGE_SEND_FAILED";
		// 命令被阅读
		public static final String reply_received = "com.peltara.wx.REPLY_RECEIVED";
		// 消息被阅读
		public static final String message_received = "com.peltara.wx.MESSAGE_RECEIVED";

		public static final String caught_exception = "com.peltara.wx.CAUGHT_EXCEPTION";

		public static final String connect_success = "com.peltara.wx.CONNECT_SUCCESS";
		public static final String connect_failed = "com.peltara.wx.CONNECT_FAILED";
		public static final String connect_init = "com.peltara.wx.CONNECT_INIT";
		public static final String reconnect = "com.peltara.wx.RECONNECT";
		public static final String destory = "com.peltara.wx.DESTORY";
		public static final String network_changed = "android.net.conn.CONNECTIVITY_CHANGE";
		
		/**
		 * Unlike the other actions, this value has no package prefix.
		 */
		public static final String service_action = "service_action";
	}

	/**
	 * The defaults are 10000, 60 and 30000, which differ by orders of magnitude, so check the unit
	 * the reading code expects before changing any of them.
	 */
	public static class connectConfig {
		public static int connect_time_out = 10000;// 默认连接超时时间
		public static int both_idle_time = 60;// 默认心跳请求时间
		public static int retry_connect_time = 30000;// 默认重连时间
	}

	public static class dataKey {
		public static String send_data = "send_data";
		public static String connect_state = "connect_state";
		public static String exception = "exception";
	}

	/**
	 * These are plain strings, not Throwable types, so matching on them is by string equality.
	 */
	public static class exception {
		public static String NetWorkDisableException = "NetWorkDisableException";
		public static String SessionDisableException = "SessionDisableException";
		public static String WriteToClosedSessionException = "WriteToClosedSessionException";
	}

	public static class message {
		public static String MESSAGE_ENCODING = "UTF-8";
		public static byte MESSAGE_SEPARATE = 8;
		/**
		 * Holds the same "999" as CodeConstant.MessageType.TYPE_999 and
		 * CodeConstant.MessageStatus.STATUS_999.
		 */
		public static String TYPE_OFFLINE = "999";// 当断开连接后，消息类型改为999
	}

	/**
	 * These are key names for cached entries, not the cached values themselves.
	 */
	public static class cacheData {
		public static String config_info = "config_info";
		public static String account = "account";
		public static String memory = "memory";
		public static String stop = "stop";
		public static String pause = "pause";

		public static String servier_host = "servier_host";
		public static String servier_port = "servier_port";
		public static String destoryed = "destoryed";
	}

	public static class webfileConfig {
		/**
		 * 允许同时启动的下载进程数
		 */
		public static int max_num_download_threads = 3;
		
		/** 文件上传介质*/
		public static String FILE_UPLOAD_AK = "YOUR_FILE_UPLOAD_AK";
		public static String FILE_UPLOAD_SK = "YOUR_FILE_UPLOAD_SK";
	}

}
