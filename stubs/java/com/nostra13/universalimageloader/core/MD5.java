/*
 * Stand-in for com.nostra13.universalimageloader.core.MD5, a helper that this app calls but that the served
 * Universal Image Loader 1.9.5 jar does not have (same package, so the app's import stays). Written from the caller
 * (MessageSenderBaseHttp: MD5.getMD5(path) as the file store key).
 */
package com.nostra13.universalimageloader.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
