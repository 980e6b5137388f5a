package com.alibaba.sdk.android.oss.callback;

/**
 * Stand-in for the Aliyun OSS SDK's OSSProgressCallback: bytes moved so far out of the total.
 */
public interface OSSProgressCallback<Request> {

    void onProgress(Request request, long currentSize, long totalSize);
}
