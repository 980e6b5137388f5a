package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the Aliyun OSS SDK's OSSCredentialProvider: where an OSSClient gets its
 * credentials.
 */
public interface OSSCredentialProvider {
}
