/*
 * Stand-in for the Qiniu Android SDK's upload manager (com.qiniu.android.storage.UploadManager): the served SDK needs
 * org.apache.http, which the Android runtime used here lacks, and this app's QiniuFileHander only creates one and
 * never uses it. A plain class with the one constructor called.
 */
package com.qiniu.android.storage;

public class UploadManager {

    public UploadManager() {
    }
}
