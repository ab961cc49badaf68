/*
 * Sends one message over HTTP, uploading its attachments first when message.file holds a
 * comma-separated list of names. send either executes the request at once or starts one async
 * upload per name; each upload success raises count, and the request goes out only when count
 * reaches fileCount. The request body comes from getRequestParams, which reads the message after
 * send has rewritten its file list. Results return to onSuccess and onFailed, which update the
 * local database row and the status and then report to the callback.
 */
package com.peltara.wx.common.component.messagesender;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Message;
import com.peltara.wx.entity.Page;
import com.peltara.wx.message.manager.MessageDBManager;
import com.peltara.wx.webfile.WebFileHandler;
import com.nostra13.universalimageloader.core.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息普通的发送(除了图片消息等比较特殊的消息)
 *
 */
public class MessageSenderBaseHttp extends HttpAPIRequester implements HttpAPIResponser,WebFileHandler.OnFileUploadCallBack {
	protected static String tag = "MessageSenderBaseHttp";
	public HashMap<String,Object> apiParams = new HashMap<>();
	OnMessageSendCallBack onMessageSendCallBack;//发消息回调
	private Message message; //要发送的消息实体
	/**
	 * Number of names in message.file, set by send and compared against count.
	 */
	int fileCount ;
	/**
	 * Counts upload successes and is never reset, so one instance serves one send.
	 */
	int count = 0;
	public MessageSenderBaseHttp(Message message,OnMessageSendCallBack onMessageSendCallBack){
		this.message = message;
		// Because responser is this, the send request's result comes back to this class's
		// onSuccess(Object, ...) or onFailed(Exception).
		this.responser = this;//如果父类是做网络请求的话,代表请求后传回的数据该类来处理
		this.onMessageSendCallBack = onMessageSendCallBack;
	}
	
	/**
	 * 发送消息，有附件时先上传附件，全部上传完成后再发送
	 */
	public void send(){
		   
		Log.d(tag, "发送消息："+message.toString());
		//如果有文件附件的话进行文件上传
		if(message.file!=null){
			// For example, "a.jpg,b.jpg" gives fileCount 2, so two upload successes are needed
			// before sending.
			fileCount = message.file.split(",").length;//计算有几个文件
			String fileNames[] = message.file.split(",");
			StringBuffer sb = new StringBuffer();
			for(String fileName : fileNames){
				File file = new File(fileName);
				if(file.exists()){
					// An existing local file is uploaded under the MD5 of its full path, and that key
					// replaces the entry in message.file.
					WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, MD5.getMD5(file.getAbsolutePath()), file, this);
					sb.append(MD5.getMD5(file.getAbsolutePath())).append(",");
				}else{
					// A name with no local file is treated as a cache entry and uploaded from
					// Constant.CACHE_DIR under the same name, which is kept in the list.
					WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, fileName, new File(Constant.CACHE_DIR+"/"+fileName), this);
					sb.append(fileName).append(",");
				}
			}
			// Each name appends one entry plus a comma, so sb is never empty here; removing the
			// last comma turns "k1,k2," into "k1,k2".
			sb.deleteCharAt(sb.length()-1);
			// message.file is rewritten right after the uploads are started, before any of them
			// completes, so the later request sends the upload keys, not the local paths.
			message.file = sb.toString();
		}else{
			TypeReference<JSONObject> javaType = new TypeReference<JSONObject>() {};
			// With no attachments, the message is sent straight away and no upload callbacks are
			// involved.
			execute(javaType.getType(),  null,URLConstant.MESSAGE_SEND_URL );//发送消息
		}
	}

	/**
	 * 获取对方响应信息(成功)
	 */
	@Override
	public void onSuccess(Object data,List<?> dataList, Page page, String statusCode, String msg) {
		if(CodeConstant.ReturnCode.ret_message_send_success.equals(statusCode) ){ //保存成功，更新消息间参数
			// The row stored under the local gid is deleted, and gid is then replaced by the
			// server id before saving, so the message moves to the server's id.
			MessageDBManager.getManager().deleteById(message.gid);//删除本地的
			JSONObject obj = (JSONObject)data;
			message.gid = obj.getString("id");
			message.createTime = obj.getString("createTime");
			message.status = "2";
			MessageDBManager.getManager().saveMessage(message);//再把更新成功后在保存
			onMessageSendCallBack.onMessageSended(message, true); //通知发送成功
		}else{ //保存失败
			// Any status code other than the success code is treated as a failed send, the same as
			// an exception in onFailed.
			message.status = "-2"; //-2为发送失败
			MessageDBManager.getManager().updateStatusById(message.gid, message.status);//发送失败了
			onMessageSendCallBack.onMessageSended(message, false);
		}
	}


	/**
	 * 获取对方响应信息(失败)
	 */
	@Override
	public void onFailed(Exception e) {
		message.status = "-2";
		MessageDBManager.getManager().updateStatusById(message.gid, message.status);
		onMessageSendCallBack.onMessageSended(message, false);
	}

	/*-----------------------对接口实现的方法----------------------*/
	public Map<String, Object> getRequestParams() {
		apiParams.put("content", message.content); //明文 内容
		apiParams.put("title", message.title);
		apiParams.put("sender", message.sender);
		apiParams.put("receiver", message.receiver);
		apiParams.put("type", message.type);
		apiParams.put("fileType", message.fileType); //文件类型
		apiParams.put("file", message.file);
		// mid carries the local gid, since the server id is only assigned in onSuccess.
		apiParams.put("mid", message.gid);
		return apiParams;
	}

	@Override
	public void onRequest() {
	}
	
	@Override
	public void onSuccess(String url, File file) {
		count++;
		// A failed upload never raises count, so in that case the send request is never made from
		// here.
		if(fileCount == count){
			TypeReference<JSONObject> javaType = new TypeReference<JSONObject>() {}; //声明json工具类
			super.execute(javaType.getType(), null, URLConstant.MESSAGE_SEND_URL);
		}
	}

	@Override
	public void onFailed(Exception e, String url) {
		//文件上传失败了
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onProgress(int progress, int total) {
	}
	/*-----------------------接口抽象结束---------------------*/

	public static interface OnMessageSendCallBack{
		void onMessageSended(Message message,boolean isSucess);
	}

}
