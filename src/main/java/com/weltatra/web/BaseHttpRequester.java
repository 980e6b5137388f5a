/*
 * Holds the helpers an HttpRequester implementation shares: a GET query builder and a reply
 * logger. A subclass passes its type, url and params to buildUrl before sending. It hands each
 * reply to handleResponse, which logs it under responseKey. That tag is the runtime subclass's
 * simple name, so each requester logs under its own class name.
 */
package com.weltatra.web;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Shared parts of a requester: the GET query string and the handling of a successful reply.
 */
public abstract class BaseHttpRequester implements HttpRequester {

    /**
     * Log tag under which handleResponse records each reply.
     */
    protected String responseKey = getClass().getSimpleName();

    /**
     * For type 0 the params are appended to the url as an encoded query string; entries with null
     * values are left out, as in the form body of a POST. Other types return the url unchanged.
     */
    protected String buildUrl(int type, String url, Map<String, String> params) {
        // A POST, or a GET with no params, needs no query string, so the url comes back as given.
        if (type != 0 || params == null || params.size() == 0) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Starts with '&' when the url already has a query. For example, "a?x=1" with {y:"2"}
        // gives "a?x=1&y=2", and "a" with the same params gives "a?y=2".
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            builder.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            // After the first appended pair, every later pair is joined with '&'.
            separator = '&';
        }
        return builder.toString();
    }

    protected void handleResponse(String key, String rawResponse) {
        Log.d(key, rawResponse);
    }

    private String encode(String value) {
        try {
            // Encodes the key and the value separately, so '=' or '&' inside them cannot split a
            // pair.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this unencoded fallback is not expected
            // to run.
            return value;
        }
    }

}
