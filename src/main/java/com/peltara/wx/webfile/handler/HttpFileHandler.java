/*
 * Downloads files over HTTP on a fixed-size thread pool and reports to callbacks on the main
 * thread. download checks the target path and then queues a task that streams the response into
 * the file in 1024-byte chunks, recording the content length, the bytes written and a status in
 * static maps keyed by file name. A DownloadHandler on the main looper polls those maps every 100
 * ms and reports progress until the written size equals the content length or the status is
 * STATUS_DONE, then reports success; failures are posted to it directly. stop and stopAll change a
 * key's status, and the worker checks that status between chunks. The class is a process-wide
 * singleton, and destroy discards the instance.
 */
package com.peltara.wx.webfile.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltara.wx.config.Config;
import com.peltara.wx.webfile.WebFile;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Http下载文件支持类
 */
public class HttpFileHandler implements WebFileHandler.IWebFileHander {

    /**
     * Status values stored in STATUS_MAP; STATUS_RUNING is 0, the default what of a new Message,
     * so a freshly built message acts as a progress poll.
     */
    public static final int STATUS_RUNING = 0;
    public static final int STATUS_STOP = 1;

    public static final int STATUS_DONE = 200;
    public static final int STATUS_AWAIT = 3;
    public static final int STATUS_FAILED = 4;

    /**
     * All three maps are static and keyed by file name, so downloads of the same name share one
     * entry. Entries are removed only when STATUS_DONE is handled. The download threads and the
     * main thread use them at once, so each map is synchronized.
     */
    private static Map<String, Integer> STATUS_MAP = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, Long> FILE_SIZE_MAP = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, Long> PROGRESS_MAP = Collections.synchronizedMap(new HashMap<>());

    private static HttpFileHandler fileDownloader;
    private DownloadHandler handler = new DownloadHandler();
    /**
     * The pool size comes from Config.webfileConfig.max_num_download_threads; further downloads
     * wait in the pool's queue for a free thread.
     */
    private ThreadPoolExecutor downloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Config.webfileConfig.max_num_download_threads);

    // 单例
    private HttpFileHandler() {
    }

    // 单例
    public static synchronized HttpFileHandler getInstance() {
        if (fileDownloader == null)
            fileDownloader = new HttpFileHandler();
        return fileDownloader;
    }

    /**
     * Only marks the key; the worker stops at its next chunk and keeps the bytes already written
     * in the file.
     */
    public void stop(String threadKey) {
        STATUS_MAP.put(threadKey, STATUS_STOP);
    }

    public void stopAll() {
        // Iterating a synchronized map's key set requires holding the map's own lock; the put
        // inside stop takes the same lock again, which is allowed.
        synchronized (STATUS_MAP) {
            for (String key : STATUS_MAP.keySet()) {
                stop(key);
            }
        }
    }

    public void shutdown() {
        downloadExecutor.shutdown();
    }

    /**
     * Clears the singleton field, so the next getInstance call builds a fresh instance with a new
     * pool.
     */
    public void destroy() {
        stopAll();
        if (downloadExecutor != null) {
            downloadExecutor.shutdown();
            downloadExecutor = null;
        }
        fileDownloader = null;
    }

    /**
     * No upload is made here, and the callback is never called.
     */
    @Override
    public void upload(String fileKey, File file, WebFileHandler.OnFileUploadCallBack onFileUploadCallBack) throws Exception {

    }

    @Override
    public void download(final WebFile webFile, String saveDir, WebFileHandler.OnFileDownloadCallBack onFileDownloadCallBack) throws Exception {
        final WebFileHandler.OnFileDownloadCallBack callBack = onFileDownloadCallBack;
        final String threadKey = webFile.getName();
        // The file goes under saveDir with the WebFile name; a name that escapes saveDir throws
        // IOException on the calling thread before any task is queued.
        final File file = new File(saveDir, webFile.getName());
        if (!isInsideDir(new File(saveDir, ""), file)) {
            throw new IOException("Invalid file name: " + webFile.getName());
        }
        downloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                STATUS_MAP.put(threadKey, HttpFileHandler.STATUS_RUNING);
                // This message carries the key, the path and the callback; its what is left at 0,
                // which is STATUS_RUNING, so once it is posted 100 ms after streaming starts it
                // begins the handler's polling.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("threadKey", threadKey);
                bundle.putString("filePath", file.getAbsolutePath());
                msg.setData(bundle);
                msg.obj = callBack;
                try {
                    URL fileUrl = webFile.getUri().toURL();
                    conn = (HttpURLConnection) fileUrl.openConnection();
                    // getContentLength returns -1 when the server sends no length; the size then
                    // never matches the progress, and completion is detected through STATUS_DONE
                    // instead.
                    FILE_SIZE_MAP.put(threadKey, (long) conn.getContentLength());
                    if (conn.getResponseCode() == 200) {
                        is = conn.getInputStream();
                        fos = new FileOutputStream(file);
                        int numread;
                        byte[] buf = new byte[1024];
                        long downloadSize = 0;
                        PROGRESS_MAP.put(threadKey, downloadSize);
                        handler.sendMessageDelayed(msg, 100);
                        while ((numread = is.read(buf)) != -1) {
                            // Checked after each read and before that chunk is written, so a stop
                            // takes effect within one 1024-byte chunk and the partly written file
                            // is kept.
                            if (STATUS_MAP.get(threadKey) == STATUS_STOP) {
                                Message msg1 = new Message();
                                msg1.what = STATUS_STOP;
                                handler.sendMessage(msg1);
                                break;
                            }
                            fos.write(buf, 0, numread);
                            downloadSize += numread;
                            PROGRESS_MAP.put(threadKey, downloadSize);
                        }
                    } else {
                        msg.what = STATUS_FAILED;
                        handler.sendMessage(msg);
                        // status stays unchanged on a failed response
                        return;
                    }
                } catch (Exception e) {
                    // Any exception, such as a bad URI or an I/O error, marks the key failed,
                    // which ends the polling chain, and posts a STATUS_FAILED message carrying the
                    // same data.
                    STATUS_MAP.put(threadKey, STATUS_FAILED);
                    Message msg1 = new Message();
                    msg1.what = STATUS_FAILED;
                    msg1.setData(bundle);
                    msg1.obj = callBack;
                    handler.sendMessage(msg1);
                    e.printStackTrace();
                } finally {
                    // Each close has its own try, so a null or failing resource, such as conn when
                    // toURL threw, does not skip the others.
                    try {
                        conn.disconnect();
                    } catch (Exception ignored) {
                    }
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
                // Marks completion only if the key is still running, so a stopped or failed status
                // is not overwritten; the polling handler then sees STATUS_DONE and reports
                // success.
                if (Integer.valueOf(STATUS_RUNING).equals(STATUS_MAP.get(threadKey))) {
                    STATUS_MAP.put(threadKey, STATUS_DONE);
                }
            }
        });
    }

    @Override
    public void init(Context applicationContext, String ossHostId, String bucket_name, String screctKey, String accessKey) {

    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * 下载进度处理类
     */
    class DownloadHandler extends Handler {

        /**
         * Bound to the main looper, so every callback runs on the main thread.
         */
        private DownloadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void dispatchMessage(Message msg) {
            String threadKey = msg.getData().getString("threadKey");
            String filePath = msg.getData().getString("filePath");
            WebFileHandler.OnFileDownloadCallBack callBack = (WebFileHandler.OnFileDownloadCallBack) msg.obj;
            switch (msg.what) {
                case STATUS_RUNING:
                    // Polling continues only while the worker is running or done; a stopped or
                    // failed key lets the chain end.
                    if (STATUS_MAP.get(threadKey) == STATUS_RUNING || STATUS_MAP.get(threadKey) == STATUS_DONE) {
                        Message msg1 = obtainMessage();
                        msg1.getData().putString("threadKey", threadKey);
                        msg1.getData().putString("filePath", filePath);
                        msg1.obj = callBack;
                        // Example: with a content length of 5000 and 5000 bytes written, the next
                        // message becomes STATUS_DONE; otherwise what stays 0 and another progress
                        // poll follows in 100 ms.
                        if (FILE_SIZE_MAP.get(threadKey).equals(PROGRESS_MAP.get(threadKey)) || STATUS_MAP.get(threadKey).equals(STATUS_DONE)) {
                            msg1.what = STATUS_DONE;
                        }
                        callBack.onProgress(PROGRESS_MAP.get(threadKey).intValue(), FILE_SIZE_MAP.get(threadKey).intValue());
                        sendMessageDelayed(msg1, 100);
                    }
                    break;
                case STATUS_FAILED:
                    // The callback receives a new empty Exception rather than the original cause.
                    callBack.onFailed(new Exception(), threadKey);
                    break;
                case STATUS_DONE:
                    callBack.onSuccess(threadKey, new File(filePath));
                    PROGRESS_MAP.remove(threadKey);
                    STATUS_MAP.remove(threadKey);
                    FILE_SIZE_MAP.remove(threadKey);
                    break;
            }
        }
    }
}
