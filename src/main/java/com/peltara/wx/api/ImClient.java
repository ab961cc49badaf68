/*
 * Static front end for the messaging service. Each call either changes one of three persisted
 * flags (destroyed, stop, pause) through ImClientConfig, or starts ImCommunicateService with an
 * intent whose "service_action" extra names the command. start, restart and a successful
 * bindAccount clear all three flags. stop and unbindLogin set stop, destory sets destroyed, and
 * pasue/resume toggle pause. While any flag is set, binds and outgoing requests are dropped, so
 * the flags must be cleared first.
 */
package com.peltara.wx.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.github.snowdream.android.util.Log;
import com.peltara.wx.api.service.ImCommunicateService;
import com.peltara.wx.config.Config;
import com.peltara.wx.messaging.entity.SentBody;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

public class ImClient {
	public static String tag = "ImClient";
	
	/**
	 * 启动与服务端交互，使用已保存的服务端地址和端口
	 * @param context
	 */
	public static void start(Context context){
		// Only the destroyed and pause flags are checked here, not stop. A stopped client can
		// therefore be started again this way, but a paused or destroyed one stays down until the
		// three-argument start or restart clears the flags.
		if(isDestory(context)||isPause(context)){
			Log.d(tag,"已注销或暂停中，不能启动与服务端交互...");
			return;
		}
		
		// Both values come from an earlier call to the three-argument start. If none was saved,
		// the host is "" and the port is 0, the ImClientConfig defaults.
		String servierHost=ImClientConfig.getString(context, Config.cacheData.servier_host);
		int servierPort=ImClientConfig.getInt(context, Config.cacheData.servier_port);
		
		start(context, servierHost, servierPort);
	}
	
	/**
	 * 启动与服务端交互
	 * @param context
	 * @param servierHost 服务端地址
	 * @param servierPort 服务端端口
	 */
	public static void start(Context context,String servierHost,int servierPort){
		//启动相关
		Log.d(tag, "启动与服务端交互客户端...");
		// The flags are cleared before the service is told to connect, so later binds and sends
		// are no longer rejected.
		ImClientConfig.putBoolean(context, Config.cacheData.destoryed, false);
		ImClientConfig.putBoolean(context, Config.cacheData.stop, false);
		ImClientConfig.putBoolean(context, Config.cacheData.pause, false);
		
		ImClientConfig.putString(context, Config.cacheData.servier_host, servierHost);
		ImClientConfig.putInt(context, Config.cacheData.servier_port, servierPort);
		
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra(Config.cacheData.servier_host, servierHost);
		mIntent.putExtra(Config.cacheData.servier_port, servierPort);
		mIntent.putExtra("service_action", "com.peltara.wx.CONNECT_INIT");

		context.startService(mIntent);
	}
	
	/**
	 * Unlike start, this clears the flags without any check and sends RECONNECT with no host or
	 * port in the intent.
	 */
	public static void restart(Context context){
		Log.d(tag, "重新启动与服务端交互客户端...");
		
		ImClientConfig.putBoolean(context, Config.cacheData.destoryed, false);
		ImClientConfig.putBoolean(context, Config.cacheData.stop, false);
		ImClientConfig.putBoolean(context, Config.cacheData.pause, false);
		
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra("service_action", "com.peltara.wx.RECONNECT");
		
		context.startService(mIntent);
	}
	
	/**
	 * 停止与服务端的网络连接，但保留其它数据
	 * @param context
	 */
	public static void stop(Context context){
		// Only a call made while not stopped sends DISCONNECT. Repeated calls do nothing until
		// start or restart clears the flag.
		if(!isStop(context)){
			ImClientConfig.putBoolean(context, Config.cacheData.stop, true);
			Intent mIntent = new Intent(context,ImCommunicateService.class);
			mIntent.putExtra("service_action", "com.peltara.wx.DISCONNECT");
			context.startService(mIntent);
		}
	}
	
	/**
	 * 账号注退,关闭与服务端的网络连接
	 * @param context
	 */
	public static void unbindLogin(Context context){
		// Unlike stop, this sets the flag and sends DISCONNECT every time, even when already
		// stopped.
		ImClientConfig.putBoolean(context, Config.cacheData.stop, true);
		
		//关闭与服务端的网路连接
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra("service_action", "com.peltara.wx.DISCONNECT");
		context.startService(mIntent);
	}
	
	/*----------------------------------
	//--------------------------------
	  		客户端向服务端的请求
	//--------------------------------
	  ---------------------------------*/
	
	/**
	 * 向服务器端绑定当前账号(无参)
	 * @param context
	 */
	public static void bindAccount(Context context){	
		String account = ImClientConfig.getString(context, "account");
		bindAccount(context, account);
	}
	
	/**
	 * 向服务器端绑定指定账号
	 * @param context
	 * @param account 账号
	 */
	public static void bindAccount(Context context,String account){
		Log.d(tag, "向服务器端绑定当前账号："+account);
		
		// The bind is refused while any flag is set, or when the account is null or blank; for
		// example "  " trims to length 0.
		if(isStop(context)||isPause(context)||isDestory(context)||account==null||account.trim().length()==0){
			Log.e(tag, "已暂停、注销或账户为空，不能绑定服务端");
			return;
		}
		
		ImClientConfig.putBoolean(context, Config.cacheData.destoryed, false);
		ImClientConfig.putBoolean(context, Config.cacheData.stop, false);
		ImClientConfig.putBoolean(context, Config.cacheData.pause, false);
		
		ImClientConfig.putString(context, Config.cacheData.account, account);
		
		//组装请求参数
		SentBody sentBody=ImClient.getSentBody(context,account, Config.RequestKey.client_bind);
		
		//发送请求
		ImClient.sendRequest(context, sentBody);
	}
	
	/**
	 * 向服务器端注销当前账号
	 * @param context
	 */
	public static void unbindAccout(Context context,String account){
		Log.d(tag, "向服务器端注销当前账号...");
		// This uses the same guard as bindAccount, but it leaves the flags unchanged and does not
		// remove the saved account.
		if(isStop(context)||isPause(context)||isDestory(context)||account==null||account.trim().length()==0){
			Log.e(tag, "已暂停、注销或账户为空，无法注销服务端");
			return;
		}
		
		//组装请求参数
		SentBody sentBody=ImClient.getSentBody(context,account, Config.RequestKey.client_logout);
		
		//发送请求
		ImClient.sendRequest(context, sentBody);		
	}
	
	private static SentBody getSentBody(Context context,String account,String key){
		//组装请求参数
		SentBody sentBody=new SentBody();
		sentBody.setKey(key);
		
		sentBody.put("account", account);
		
		TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId=telephonyManager.getDeviceId();
		// The device id and the package name are hashed together into a name-based UUID, and the
		// hyphens are removed, giving 32 hex characters. A null device id still hashes, as the
		// text "null" joined to the package name.
		String deviceId2=UUID.nameUUIDFromBytes((deviceId+context.getPackageName()).getBytes()).toString().replaceAll("-", "");
		
		sentBody.put("deviceId", deviceId2);
		sentBody.put("channel", "android");
		sentBody.put("device", Build.MODEL);//设备型号
		sentBody.put("version", getVersionName(context));
		
		return sentBody;
	}
	
	/**
	 * This asks for the connection state without checking any flag. The receiver class handles
	 * CONNECT_STATUS broadcasts that carry the state extra.
	 */
	public static void checkConnectState(Context context){
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra("service_action", "com.peltara.wx.CONNECT_STATUS");
		
		context.startService(mIntent);
	}
	
	public static void sendRequest(Context context,SentBody sentData){
		// The request is dropped silently here: nothing is logged and no failure is broadcast.
		if(isStop(context)||isPause(context)||isDestory(context)){
			return;
		}
				
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra(Config.dataKey.send_data, sentData);
		mIntent.putExtra("service_action", "com.peltara.wx.MESSAGE_SEND");
		
		context.startService(mIntent);
	}
	
	public static void sendMessage(Context context,SentBody sendData){
		if(isStop(context)||isPause(context)||isDestory(context)){
			Log.d(tag, "与服务端后台通信暂停、停止或已注销，不能发送消息:"+sendData.toString());
			return;
		}
		
		//发送消息
		Log.d(tag, "向服务端后台发送消息:"+sendData.toString());
		
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra(Config.dataKey.send_data, sendData);
		mIntent.putExtra("service_action", "com.peltara.wx.MESSAGE_SEND");
			
		context.startService(mIntent);
	}
	
	/*
	 * 标记为已注销并停止与后台的连接
	 */
	public static void destory(Context context){
		//销毁相关
		ImClientConfig.putBoolean(context, Config.cacheData.destoryed, true);
		
		// The destroyed flag blocks the one-argument start, bindAccount and every send until the
		// three-argument start or restart clears it.
		Intent mIntent = new Intent(context,ImCommunicateService.class);
		mIntent.putExtra("service_action", "com.peltara.wx.DESTORY");
		
		context.startService(mIntent);
	}
	
	/**
	 * Only the flag changes and no intent is sent, so the connection is not closed, but starts,
	 * binds and sends are refused.
	 */
	public static void pasue(Context context){
		ImClientConfig.putBoolean(context, Config.cacheData.pause, true);
	}
	
	public static void resume(Context context){
		ImClientConfig.putBoolean(context, Config.cacheData.pause, false);
	}

	/**
	 * These reads return false when the flag was never written or the preferences were cleared.
	 */
	public static boolean isPause(Context context) {
		boolean pause=ImClientConfig.getBoolean(context, Config.cacheData.pause);
		
		return pause;
	}

	public static boolean isStop(Context context) {
		boolean isStop=ImClientConfig.getBoolean(context, Config.cacheData.stop);
		
		return isStop;
	}
	
	public static boolean isDestory(Context context) {
		boolean isDestory=ImClientConfig.getBoolean(context, Config.cacheData.destoryed);
		
		return isDestory;
	}

	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	private static String getVersionName(Context context) {
		// The result stays null if the package manager cannot find this package.
		String version = null;
		try {
			PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = mPackageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}
		
	/**
	 * This standalone entry point builds URIs from fixed strings and prints a relative URI and the
	 * path. It then opens an HTTP connection and prints the response code; any exception is
	 * printed.
	 */
	public static void main(String[] args) {
		try {
			File file=new File("http://203.0.113.10/imwx-api/apk/imwx1.0.0606.dev.1.apk");
			URI relativeUri=new URI("aa");		
			URI uri = new URI("http://203.0.113.10/imwx-api/apk/imwx1.0.0606.dev.1.apk");
			
			System.out.println(relativeUri.toString());
			System.out.println(uri.getPath());
			URL fileUrl=uri.toURL();
			HttpURLConnection conn=(HttpURLConnection)fileUrl.openConnection();
			int responseCode=conn.getResponseCode();
			System.out.println(responseCode);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
