/*
 * Stand-in for the Aliyun OSS Android client's helper (com.aliyun.mbaas.oss.util.OSSToolKit), which Maven Central
 * does not serve. Only the signature helper that AliyunOSSFileHandler's TokenGenerator calls.
 */
package com.aliyun.mbaas.oss.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

    /**
     * HMAC-SHA1 of content (UTF-8) keyed with key (UTF-8), Base64 encoded without line breaks.
     */
    public static String getHmacSha1Signature(String content, String key)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        byte[] signature = mac.doFinal(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }
}
