package com.alibaba.sdk.android.oss.common;

import android.util.Log;

/**
 * Stand-in for the Aliyun OSS SDK's OSSLog: the local OSSClient logs its transfers through it
 * until disableLog() is called.
 */
public class OSSLog {

    private static volatile boolean enabled = true;

    public static void disableLog() {
        enabled = false;
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("OSS-Android-SDK", message);
        }
    }
}
