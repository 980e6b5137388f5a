package com.weltatra.yizhiliao.net;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.api.ApiService;

/**
 * Thin instance facade over the static HttpUtil methods.
 */
public class HttpManager {

    private static HttpManager instance = new HttpManager();

    /**
     * The field is set when the class loads and is never reassigned to null, so every call returns
     * the same object.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }

        return instance;
    }

    /**
     * post 请求
     */
    public String postJson(String url, String jsonData) {
        return HttpUtil.postJson(url, jsonData);
    }

    /**
     * get请求
     */
    public String getJson(String url) {
        return HttpUtil.getJson(url);
    }

    /**
     * 文件上传
     *
     * @param url        服务器url
     * @param uploadFile 本地文件地址
     */
    public String uploadFile(String url, String uploadFile) {

        return HttpUtil.uploadFile(url, uploadFile);
    }

    /**
     * Codapay 交易结果查询: the same request as ApiService.queryTransaction (TxnId), answered on the
     * callback.
     */
    public void checkCodapayResult(String txnId, HttpCallback callback) {
        ApiService.getInstance().queryTransaction(txnId, callback);
    }
}
