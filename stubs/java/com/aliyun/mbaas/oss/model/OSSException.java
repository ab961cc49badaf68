/*
 * Stand-in for the Aliyun OSS Android client's exception (com.aliyun.mbaas.oss.model.OSSException), which Maven
 * Central does not serve. Handed to the callbacks' onFailure on any IO error or non-2xx answer.
 */
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {

    private static final long serialVersionUID = 1L;

    public OSSException(String message) {
        super(message);
    }

    public OSSException(Throwable cause) {
        super(cause);
    }
}
