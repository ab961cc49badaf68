/*
 * Stand-in for the Aliyun OSS Android client's token generator (com.aliyun.mbaas.oss.model.TokenGenerator), which
 * Maven Central does not serve. Written from this app's anonymous implementation in AliyunOSSFileHandler.
 */
package com.aliyun.mbaas.oss.model;

/**
 * Builds the Authorization header value of one request. storage.OSSFile passes the HTTP method, the content MD5
 * (empty), the content type (empty when none), the Date header, the OSS headers (empty) and the resource
 * "/" + bucket + "/" + key.
 */
public interface TokenGenerator {

    String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders, String resource);
}
