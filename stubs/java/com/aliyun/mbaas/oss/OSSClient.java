/*
 * Stand-in for the Aliyun OSS Android client (com.aliyun.mbaas.oss.OSSClient), which Maven Central does not serve.
 * Written from this app's calls (webfile/handler/AliyunOSSFileHandler): it only keeps the settings that
 * storage.OSSFile reads when it talks HTTP to the file store at the host given here.
 */
package com.aliyun.mbaas.oss;

import android.content.Context;

import com.aliyun.mbaas.oss.model.TokenGenerator;

/**
 * 全局设置：应用上下文、OSS 主机名和签名用的 TokenGenerator。
 */
public class OSSClient {

    private static Context applicationContext;
    private static String ossHostId;
    private static TokenGenerator tokenGenerator;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    /**
     * The host (optionally host:port) that every object URL "http://" + hostId + "/" + bucket + "/" + key uses.
     */
    public static void setOSSHostId(String hostId) {
        ossHostId = hostId;
    }

    /**
     * The generator signs every request: its result goes into the Authorization header.
     */
    public static void setTokenGenerator(TokenGenerator generator) {
        tokenGenerator = generator;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getOSSHostId() {
        return ossHostId;
    }

    public static TokenGenerator getTokenGenerator() {
        return tokenGenerator;
    }
}
