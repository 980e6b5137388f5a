/*
 * Sends the app's HTTP requests through one OkHttpRequester made in the constructor, and attaches
 * the same five headers to every call. get and post build identical headers (appkey, user agent,
 * saved language, device id and a constant system value). They differ only in the first argument
 * to sendRequest: 0 for get and 1 for post. Each call first gives the callback a new
 * CompositeCallback as its web handler, so callback must be non-null.
 */
package com.weltatra.yizhiliao.api;

import android.text.TextUtils;

import com.weltatra.web.HttpRequester;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.web.http.OkHttpRequester;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.callback.CompositeCallback;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private HttpRequester client;

    public ApiClient() {
        this.client = new OkHttpRequester();
    }

    public void get(String apiUrl, Map<String, String> data, HttpCallback callback) {
        callback.setWebHandler(new CompositeCallback());
        Map<String, String> headers = new HashMap<>();
        String apikey = PrefsManager.getInstance().getString("apikey");

        // Uses AppUtils.appkey when it is non-empty. Otherwise it uses the apikey string read from
        // PrefsManager on every call, so a newly saved key is picked up on the next request.
        headers.put("appkey", !TextUtils.isEmpty(AppUtils.appkey) ? AppUtils.appkey : apikey);
        headers.put("user-Agent", AppUtil.getInstance().getUserAgent());
        headers.put("user-Language", MyApplication.getInstance().getSavedLanguage());
        headers.put("device-id", AppUtil.getInstance().getDeviceId());
        headers.put("system", "-1");
        client.sendRequest(0, apiUrl, data, headers, callback);
    }

    public void post(String apiUrl, Map<String, String> data, HttpCallback callback) {
        callback.setWebHandler(new CompositeCallback());
        Map<String, String> headers = new HashMap<>();
        String apikey = PrefsManager.getInstance().getString("apikey");
        headers.put("appkey", !TextUtils.isEmpty(AppUtils.appkey) ? AppUtils.appkey : apikey);
        headers.put("user-Agent", AppUtil.getInstance().getUserAgent());
        headers.put("user-Language", MyApplication.getInstance().getSavedLanguage());
        headers.put("device-id", AppUtil.getInstance().getDeviceId());
        headers.put("system", "-1");
        client.sendRequest(1, apiUrl, data, headers, callback);
    }

}
