/*
 * Stand-in for the Aliyun OSS Android client's download callback (com.aliyun.mbaas.oss.callback.GetFileCallback),
 * which Maven Central does not serve. Called by storage.OSSFile.downloadToInBackground on its background thread.
 */
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface GetFileCallback {

    /** Bytes received so far and the Content-Length (called only when the length is known and above 0). */
    void onProgress(int byteCount, int totalSize);

    void onSuccess(String objectKey, String filePath);

    void onFailure(OSSException ossException);
}
