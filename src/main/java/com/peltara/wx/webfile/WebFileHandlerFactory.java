/*
 * Maps a storage type string to a backend. aliyun and qiniu get a new instance on every call, http
 * gets HttpFileHandler's shared instance, and any other value yields null. getInstance lazily
 * creates one factory object on its first call.
 */
package com.peltara.wx.webfile;

import com.peltara.wx.webfile.WebFileHandler.IWebFileHander;
import com.peltara.wx.webfile.handler.AliyunOSSFileHandler;
import com.peltara.wx.webfile.handler.HttpFileHandler;
import com.peltara.wx.webfile.handler.QiniuFileHander;

public class WebFileHandlerFactory {
	
	private static WebFileHandlerFactory factory;
	public static WebFileHandlerFactory getInstance(){
			if(factory == null){
				factory = new WebFileHandlerFactory();
			}
		return factory;
	}
	public static IWebFileHander getFileUploader(String type){
		if(WebFileHandler.TYPE_ALIYUN.equals(type)){
			return new AliyunOSSFileHandler();
		} else if(WebFileHandler.TYPE_QINIU.equals(type)){
			return new QiniuFileHander();
		} else if(WebFileHandler.TYPE_HTTP.equals(type)){
			return HttpFileHandler.getInstance();
		}
		return null;
	}
}
