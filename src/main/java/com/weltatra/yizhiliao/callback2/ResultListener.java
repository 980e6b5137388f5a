package com.weltatra.yizhiliao.callback2;

/**
 * Receives the result text together with an error message string.
 */
public interface ResultListener {
    void onResult(String data, String errorMsg);
}
