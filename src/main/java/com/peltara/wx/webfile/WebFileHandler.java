/*
 * Static front end for remote file storage. init records the application context and configures
 * the backend chosen by a type string. asyncUpload and asyncDownload check connectivity with that
 * context, then run the chosen backend's operation on a shared thread pool. Backends are fetched
 * from WebFileHandlerFactory on each call and report through the callback interfaces declared
 * here. init must run before the async methods, because the connectivity check uses the stored
 * context.
 */
package com.peltara.wx.webfile;

import android.content.Context;

import com.peltara.wx.exception.NetWorkDisableException;
import com.peltara.wx.util.NetWorkUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WebFileHandler {
	
	private static Context applicationContext;
	public static String TYPE_ALIYUN = "aliyun";
	public static String TYPE_QINIU = "qiniu";
	public static String TYPE_HTTP = "http";
	
	private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Because the queue is unbounded, tasks beyond the two core threads wait in it instead of
	 * creating a third thread; the 20-second keep-alive applies only to threads above the core
	 * size.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 3, 20, TimeUnit.SECONDS, queue);
	public interface IWebFileHander{
		void init(Context applicationContext, String ossHostId, String bucketName, String screctKey, String accessKey);
		void download(WebFile webFile, String downloadPath, OnFileDownloadCallBack callBack) throws Exception;
		void upload(String key, File file, OnFileUploadCallBack callBack) throws Exception;
	}
	
	public static void init(String handlerType, Context applicationContext, String ossHostId, String bucket_name, String screctKey, String accessKey) {
		WebFileHandler.applicationContext = applicationContext;
		WebFileHandlerFactory.getFileUploader(handlerType).init(applicationContext, ossHostId, bucket_name, screctKey, accessKey);
	}
	
	
	public static void asyncUpload(final String handlerType, final String fileKey, final File file, final OnFileUploadCallBack callback) {
		// When offline, the failure is reported synchronously on the calling thread and nothing is
		// queued.
		if(!NetWorkUtil.netWorkAvailable(applicationContext)){
			callback.onFailed(new NetWorkDisableException("网络不可用"), fileKey);
		} else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						WebFileHandlerFactory.getFileUploader(handlerType).upload(fileKey, file, callback);
					} catch (Exception e) {
						if (callback != null) {
							callback.onFailed(e, fileKey);
						}
					}
				}
			});
		}
	}
	
	public static void asyncDownload(final String handlerType, final WebFile webFile, final String downloadPath, final OnFileDownloadCallBack callback) {
		if(!NetWorkUtil.netWorkAvailable(applicationContext)){
			callback.onFailed(new NetWorkDisableException("网络不可用"), webFile.getName());
		} else {
			File localFile = new File(downloadPath, webFile.getName());
			// A file with the same name already in downloadPath counts as downloaded. onSuccess is
			// called, then onProgress with its length as both values, all on the calling thread
			// and with no network request.
			if(localFile.exists()){
				callback.onSuccess(localFile.getName(), localFile);
				callback.onProgress(Long.valueOf(localFile.length()).intValue(), Long.valueOf(localFile.length()).intValue());
			} else {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							WebFileHandlerFactory.getFileUploader(handlerType).download(webFile, downloadPath, callback);
						} catch (Exception e) {
							if (callback != null) {
								callback.onFailed(e, webFile.getName());
							}
						}
					}
				});
			}
		}
	}
	
	public interface OnFileDownloadCallBack {
		  void onSuccess(String key, File webFile);
		  void onProgress(int currentSize, int totalSize);
		  void onFailed(Exception error, String key);
	}
	
	/**
	 * Callbacks may run on the caller's thread or on a pool thread, so implementations cannot
	 * assume the main thread.
	 */
	public interface OnFileUploadCallBack {
		  void onSuccess(String key, File webFile);
		  void onProgress(int currentSize, int totalSize);
		  void onFailed(Exception error, String key);
	}
}
