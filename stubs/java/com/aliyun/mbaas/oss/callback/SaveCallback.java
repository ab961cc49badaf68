/*
 * Stand-in for the Aliyun OSS Android client's upload callback (com.aliyun.mbaas.oss.callback.SaveCallback), which
 * Maven Central does not serve. Called by storage.OSSFile.uploadInBackground on its background thread.
 */
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface SaveCallback {

    /** Bytes sent so far and the file size (called only when the size is above 0). */
    void onProgress(int byteCount, int totalSize);

    void onSuccess(String objectKey);

    void onFailure(OSSException ossException);
}
