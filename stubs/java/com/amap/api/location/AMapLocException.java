/*
 * Stand-in for the AMap location SDK's error holder (com.amap.api.location.AMapLocException), written from this
 * app's calls (location.getAMapException().getErrorCode() == 0 marks a good fix).
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 0 means no error. */
    public int getErrorCode() {
        return errorCode;
    }
}
