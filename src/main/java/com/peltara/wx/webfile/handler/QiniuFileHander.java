/*
 * Holds one Qiniu UploadManager, created once when the class loads and shared by every instance.
 * init, upload and download have empty bodies, so calling them starts no transfer and never
 * invokes a callback.
 */
package com.peltara.wx.webfile.handler;

import android.content.Context;

import com.peltara.wx.webfile.WebFile;
import com.peltara.wx.webfile.WebFileHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

/**
 * 七牛文件上传下载实现
 */
public class QiniuFileHander implements WebFileHandler.IWebFileHander {
    /**
     * Built in the static block below, before any instance exists, and never replaced afterwards.
     */
    private static UploadManager uploadManager;

    static {
        uploadManager = new UploadManager();
    }
    @Override
    public void upload(String fileKey, File file, WebFileHandler.OnFileUploadCallBack onFileUploadCallBack) throws Exception {

    }

    @Override
    public void init(Context applicationContext, String ossHostId, String bucket_name, String screctKey, String accessKey) {

    }

    @Override
    public void download(WebFile downloadFile,String downloadPath, WebFileHandler.OnFileDownloadCallBack onFileDownloadCallBack) throws Exception {

    }
}
