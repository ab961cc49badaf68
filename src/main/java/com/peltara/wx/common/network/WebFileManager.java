/*
 * Passes storage settings to WebFileHandler with the Aliyun type, and holds a Message given at
 * construction.
 */
package com.peltara.wx.common.network;

import android.content.Context;

import com.peltara.wx.entity.Message;
import com.peltara.wx.webfile.WebFileHandler;

public class WebFileManager {
	
	Message message;
	
	/**
	 * Must run before WebFileHandler uploads that depend on these endpoint, bucket and key
	 * settings.
	 */
	public static void init(Context context,String endPoint,String bucketName,String AccessKeyId,String accessKeySecret){
		WebFileHandler.init(WebFileHandler.TYPE_ALIYUN, context, endPoint, bucketName, AccessKeyId, accessKeySecret);
	}
	
	public WebFileManager(Message message){
		this.message = message;
	}
}
