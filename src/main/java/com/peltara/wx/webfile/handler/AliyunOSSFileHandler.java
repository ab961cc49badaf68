/*
 * Uploads and downloads files through the Aliyun OSS client: init registers the application
 * context, the host and a request-signing token generator on the OSSClient, and stores the bucket
 * name in a static field shared by every instance. upload and download each build an OSSFile for
 * that bucket and a key, start the transfer in the background and pass the library's progress,
 * failure and success events on to the caller's callback when one is given. Both read the bucket
 * that init sets, so init has to run before either transfer. download refuses any file name whose
 * canonical path leaves the target directory.
 */
package com.peltara.wx.webfile.handler;

import android.content.Context;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.aliyun.mbaas.oss.util.OSSToolKit;
import com.github.snowdream.android.util.Log;
import com.peltara.wx.webfile.WebFile;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.io.IOException;

/**
 * 阿里云OSS的文件上传下载实现
 */
public class AliyunOSSFileHandler implements WebFileHandler.IWebFileHander {

    private static String tag = "FileManager";
    /**
     * Set by init and read by upload and download; because it is static, the last init call
     * decides the bucket for all instances.
     */
    private static String oss_bucket_name;
    public AliyunOSSFileHandler() {
    }

    @Override
    public void init(Context applicationContext, String ossHostId, String bucket_name, final String screctKey, final String accessKey) {
        OSSClient.setApplicationContext(applicationContext);
        OSSClient.setOSSHostId(ossHostId);
        // The generator builds each request's Authorization value: the method, MD5, content type
        // and date, each followed by a newline, then the OSS headers and the resource joined with
        // no separator, are signed with HMAC-SHA1 under the secret key and returned as "OSS
        // <accessKey>:<signature>".
        OSSClient.setTokenGenerator(new TokenGenerator() {

            @Override
            public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource) {
                String signature = null;
                String content = new StringBuilder()
                        .append(httpMethod).append("\n")
                        .append(md5).append("\n")
                        .append(type).append("\n")
                        .append(date).append("\n")
                        .append(ossHeaders)
                        .append(resource)
                        .toString();

                // If signing throws, the stack trace is printed and signature stays null, so the
                // returned value ends in "null".
                try {
                    signature = OSSToolKit.getHmacSha1Signature(content, screctKey);
                    signature = signature.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "OSS " + accessKey + ":" + signature;
            }
        });
        oss_bucket_name = bucket_name;
    }

    @Override
    public void upload(final String fileKey, final File file, final WebFileHandler.OnFileUploadCallBack onFileUploadCallBack) throws Exception {
        Log.d(tag, "上传文件：fileKey = " + fileKey
                + " 文件：" + file.getName());
        // Init Object
        OSSFile ossFile = new OSSFile(oss_bucket_name, fileKey);

        // Upload
        ossFile.setUploadFilePath(file.getAbsolutePath(), "image/*");

        // Upload in background
        ossFile.uploadInBackground(new SaveCallback() {
            @Override
            public void onProgress(int byteCount, int totalSize) {
                // Multiplying by 100L makes the arithmetic long, so a byte count of 30,000,000
                // times 100 does not overflow int before it is divided by the total.
                Log.d(tag, "上传文件进度：" + (byteCount * 100L / totalSize) + " %");
                if (onFileUploadCallBack != null) {
                    onFileUploadCallBack.onProgress(byteCount, totalSize);
                }
            }

            @Override
            public void onFailure(OSSException ossException) {
                Log.d(tag, "上传文件时发生异常：fileKey = " + fileKey
                        + " 文件：" + file.getName());
                ossException.printStackTrace();
                if (onFileUploadCallBack != null) {
                    onFileUploadCallBack.onFailed(ossException, fileKey);
                }
            }

            @Override
            public void onSuccess(String objectKey) {
                Log.d(tag, "上传文件成功：fileKey = " + fileKey
                        + " 文件：" + file.getName());
                if (onFileUploadCallBack != null) {
                    // Reports the caller's fileKey rather than the objectKey the library passed
                    // in.
                    onFileUploadCallBack.onSuccess(fileKey, file);
                }
            }
        });
    }

    /**
     * The object key is the WebFile name, and the file is saved under the same name in
     * downloadPath; a name such as ../x resolves outside that directory and is rejected with
     * IOException before any request is made.
     */
    @Override
    public void download(WebFile webFile, String downloadPath, final WebFileHandler.OnFileDownloadCallBack onFileDownloadCallBack) throws Exception {

        Log.d(tag, "下载文件：fileKey = " + webFile.getName()
                + " 保存目录：" + downloadPath);
        File file = new File(downloadPath, webFile.getName());
        if (!isInsideDir(new File(downloadPath, ""), file)) {
            throw new IOException("Invalid file name: " + webFile.getName());
        }
        final String filePath = file.getAbsolutePath();
        final WebFile fileTmp = webFile;
        // Init object
        OSSFile ossFile = new OSSFile(oss_bucket_name, webFile.getName());

        // Download in background
        ossFile.downloadToInBackground(filePath, new GetFileCallback() {
            @Override
            public void onSuccess(String objectKey, String filePath) {
                Log.d(tag, "下载文件成功：fileKey = " + objectKey
                        + " 保存目录：" + filePath);
                if (onFileDownloadCallBack != null) {
                    // Unlike upload, success reports the key and the path the library passed back.
                    onFileDownloadCallBack.onSuccess(objectKey, new File(filePath));
                }
            }

            @Override
            public void onProgress(int byteCount, int totalSize) {
                Log.d(tag, "下载文件进度：" + (byteCount * 100L / totalSize) + " %");
                if (onFileDownloadCallBack != null) {
                    onFileDownloadCallBack.onProgress(byteCount, totalSize);
                }
            }

            @Override
            public void onFailure(OSSException ossException) {
                Log.d(tag, "下载文件时发生异常：fileKey = " + fileTmp.getName()
                        + " 保存目录：" + filePath);
                if (onFileDownloadCallBack != null) {
                    onFileDownloadCallBack.onFailed(ossException, fileTmp.getName());
                }
                ossException.printStackTrace();
            }
        });
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first; the added trailing
     * separator keeps /data/dl from matching /data/dl2/a, because /data/dl2/a does not start with
     * /data/dl/.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
