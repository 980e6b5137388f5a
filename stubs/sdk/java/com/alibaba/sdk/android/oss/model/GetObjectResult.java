package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

/**
 * Stand-in for the Aliyun OSS SDK's GetObjectResult: the object's content as a stream, which the
 * receiver reads and closes.
 */
public class GetObjectResult {

    private final InputStream objectContent;

    public GetObjectResult(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}
