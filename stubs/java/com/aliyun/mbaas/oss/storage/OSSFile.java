/*
 * Stand-in for the Aliyun OSS Android client's object handle (com.aliyun.mbaas.oss.storage.OSSFile), which Maven
 * Central does not serve. Written from AliyunOSSFileHandler's calls. It really moves the bytes: an upload is an
 * HTTP PUT of the file to "http://" + hostId + "/" + bucket + "/" + key (with an empty bucket "http://" + hostId
 * + "/" + key), a download an HTTP GET of the same URL (hostId from OSSClient.setOSSHostId), each with the headers Date, Content-Type (when known) and Authorization
 * (from OSSClient's TokenGenerator), on a background thread that then calls the callback.
 */
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.GetFileCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class OSSFile {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "OSSFile");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String bucketName;
    private final String objectKey;
    private String uploadFilePath;
    private String contentType;

    public OSSFile(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String filePath, String contentType) {
        this.uploadFilePath = filePath;
        this.contentType = contentType;
    }

    /**
     * PUTs the file set by setUploadFilePath; onProgress as the bytes are written, then onSuccess(key) on a 2xx
     * answer, otherwise onFailure.
     */
    public void uploadInBackground(final SaveCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(callback);
                } catch (Exception e) {
                    callback.onFailure(e instanceof OSSException ? (OSSException) e : new OSSException(e));
                    return;
                }
                callback.onSuccess(objectKey);
            }
        });
    }

    /**
     * GETs the object into filePath; onProgress as the bytes arrive, then onSuccess(key, filePath), or onFailure
     * (a 404 means the object is missing; a transfer broken off removes the partly written file).
     */
    public void downloadToInBackground(final String filePath, final GetFileCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(filePath, callback);
                } catch (Exception e) {
                    callback.onFailure(e instanceof OSSException ? (OSSException) e : new OSSException(e));
                    return;
                }
                callback.onSuccess(objectKey, filePath);
            }
        });
    }

    private void upload(SaveCallback callback) throws Exception {
        File file = new File(uploadFilePath);
        int total = (int) file.length();
        HttpURLConnection conn = open("PUT", contentType);
        try {
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            InputStream in = new FileInputStream(file);
            try {
                OutputStream out = conn.getOutputStream();
                byte[] buffer = new byte[8192];
                int sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (total > 0) {
                        callback.onProgress(sent, total);
                    }
                }
                out.close();
            } finally {
                in.close();
            }
            checkStatus(conn);
        } finally {
            conn.disconnect();
        }
    }

    private void download(String filePath, GetFileCallback callback) throws Exception {
        HttpURLConnection conn = open("GET", null);
        try {
            checkStatus(conn);
            int total = conn.getContentLength();
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int received = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        received += n;
                        if (total > 0) {
                            callback.onProgress(received, total);
                        }
                    }
                } catch (IOException e) {
                    out.close();
                    file.delete();
                    throw e;
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String method, String type) throws Exception {
        String resource = "/" + (bucketName == null || bucketName.length() == 0 ? "" : bucketName + "/") + objectKey;
        HttpURLConnection conn = (HttpURLConnection) new URI("http", OSSClient.getOSSHostId(), resource, null, null)
                .toURL().openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        conn.setRequestProperty("Date", date);
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        TokenGenerator generator = OSSClient.getTokenGenerator();
        if (generator != null) {
            conn.setRequestProperty("Authorization",
                    generator.generateToken(method, "", type == null ? "" : type, date, "", resource));
        }
        return conn;
    }

    private static void checkStatus(HttpURLConnection conn) throws IOException, OSSException {
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            InputStream error = conn.getErrorStream();
            if (error != null) {
                error.close();
            }
            throw new OSSException("HTTP " + code + " " + conn.getRequestMethod() + " " + conn.getURL());
        }
    }
}
