/*
 * Bundles what an object storage upload needs: access key, secret and session token, plus the
 * endpoint, bucket, key prefix and an expiry marker. Every field is read-only here.
 */
package com.weltatra.yizhiliao.entity;

/**
 * Temporary storage credentials, with the bucket and key prefix they are valid for.
 */
public class AliyunKey {

    private String key;
    private String secret;
    /**
     * The session token belongs with key and secret, and the three only work together.
     */
    private String token;
    private String endpoint;
    private String bucket;
    /**
     * Prefix of every object key uploaded with these credentials.
     */
    private String path;
    /**
     * "-1" means uploading is not allowed.
     */
    private String expire;

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPath() {
        return path;
    }

    public String getExpire() {
        return expire;
    }
}
