/*
 * Declares the single call that requesters implement: a request type, url, params, headers, and a
 * callback that receives the outcome.
 */
package com.weltatra.web;

import com.weltatra.web.callback.HttpCallback;

import java.util.Map;

/**
 * Sends one request and reports the reply to the callback. type 0 is a GET, anything else a POST.
 */
public interface HttpRequester {

    void sendRequest(int type, String url, Map<String, String> params, Map<String, String> header, HttpCallback callback);

}
