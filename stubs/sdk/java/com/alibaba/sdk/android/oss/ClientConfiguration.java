package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS SDK's ClientConfiguration. The local OSSClient runs at most
 * maxConcurrentRequest transfers at a time and retries a failed one maxErrorRetry times; the
 * network timeouts are kept but have nothing to time out on local disk.
 */
public class ClientConfiguration {

    private int connectionTimeout = 60 * 1000;
    private int socketTimeout = 60 * 1000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;

    /**
     * Neither timeout is read anywhere in this stub; the real SDK applies them to its HTTP
     * connections.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentRequest(int maxConcurrentRequest) {
        this.maxConcurrentRequest = maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }
}
