/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as a string, with fixed
 * strings standing for failures. postJson builds a JSON POST in buildPostRequest, then
 * executeAndRead runs it through executeRequest and reads the reply in readResponse. getJson sets
 * up its own headers and GET inline, and uploadFile sends a multipart POST. Each call creates its
 * own client with 5000 ms connect and read timeouts, so calls share no connection state. Callers
 * must tell "net_error" (no response or I/O failure) and "token_error" (HTTP 401) apart from ""
 * and from a real body.
 */
package com.weltatra.yizhiliao.net;

import android.text.TextUtils;

import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * post请求  json数据
     */
    public static String postJson(String url, String json) {
        // 创建HttpClient对象
        HttpClient httpClient = new DefaultHttpClient();
        // CONNECTION_TIMEOUT bounds connection setup and SO_TIMEOUT bounds each wait for data,
        // both in milliseconds. A timeout during execute becomes an IOException, which
        // executeRequest maps to null and so to "net_error".
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

        // 创建post请求
        LogUtils.logInfo("HttpClientNet", "create httppost:" + url);
        // The whole body is already a String when executeAndRead returns, so the client's
        // connections can be shut down before returning.
        String result = executeAndRead(httpClient, buildPostRequest(url, json));

        // 关闭连接 ,释放资源
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * A null response from executeRequest means the request itself failed and maps to "net_error".
     * Otherwise readResponse alone decides the returned string.
     */
    private static String executeAndRead(HttpClient httpClient, HttpUriRequest request) {
        String result = "";
        HttpResponse httpResponse = executeRequest(httpClient, request);
        if (httpResponse != null) {
            result = readResponse(httpResponse);
        } else {
            result = "net_error";
        }
        return result;
    }

    private static HttpPost buildPostRequest(String url, String json) {
        // 创建post请求
        HttpPost httpPost = new HttpPost(url);
        // 设置请求头部
        httpPost.addHeader("Content-Type", "application/json");
        String appkey = PrefsManager.getInstance().getString("apikey");
        // A non-empty static AppUtils.appkey wins. Otherwise the key saved under "apikey" is sent.
        httpPost.addHeader("appkey", TextUtils.isEmpty(AppUtils.appkey) ? appkey : AppUtils.appkey);
        httpPost.addHeader("user-agent", AppUtil.getInstance().getUserAgent());
        httpPost.addHeader("user-language", MyApplication.getInstance().getSavedLanguage());
        // The "system" header is sent only on JSON POSTs. getJson and uploadFile never add it.
        httpPost.addHeader("system", "-1");
        httpPost.addHeader("device-id", AppUtil.getInstance().getDeviceId());
        // If the channel lookup throws, the request still goes out without an "appchannel" header.
        // AppUtil.getChannel ignores its argument and picks by the saved language index.
        try {
            httpPost.addHeader("appchannel", AppUtil.getInstance().getChannel("UMENG_CHANNEL"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置传递数据
        LogUtils.logInfo("HttpPost", "要上传的数据为--->" + json);
        StringEntity stringEntity;
        // Java guarantees UTF-8 support, so the body is always set here. The catch exists only
        // because the exception is checked.
        try {
            stringEntity = new StringEntity(json, "UTF-8");
            httpPost.setEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    /**
     * Both protocol and I/O failures, including timeouts, return null rather than propagating.
     */
    private static HttpResponse executeRequest(HttpClient httpClient, HttpUriRequest request) {
        // 执行post请求
        LogUtils.logInfo("HttpClientNet", "execute post...");
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(request);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return httpResponse;
    }

    /**
     * The body is read before the status is checked, so a 401 still consumes the body but returns
     * "token_error". Any other status, including 4xx and 5xx, returns the body text itself. A
     * parse or read failure returns "".
     */
    private static String readResponse(HttpResponse httpResponse) {
        String result = "";
        // 获取post请求返回的结果
        HttpEntity httpEntity = httpResponse.getEntity();
        LogUtils.logInfo("HttpClientNet", "response status: " + httpResponse.getStatusLine());
        EntityUtils.getContentCharSet(httpEntity);
        try {
            // UTF-8 is used only when the response does not declare its own charset, as in
            // getJson.
            result = EntityUtils.toString(httpEntity, "utf-8");
            LogUtils.logInfo("HttpClientNet", "len =" + result.length() + "---" + result);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 401) {
                return "token_error";
            }
            LogUtils.logError("HttpClientNet", "返回值为--->" + statusCode);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * get请求数据
     */
    @SuppressWarnings("deprecation")
    public static String getJson(String url) {
        LogUtils.logInfo("HttpClient", "要上传的url-->" + url);
        HttpGet httpGet = new HttpGet(url);
        String appkey = PrefsManager.getInstance().getString("apikey");
        httpGet.addHeader("appkey", TextUtils.isEmpty(AppUtils.appkey) ? appkey : AppUtils.appkey);
        // These header names differ in case from the POST ones. HTTP header names are
        // case-insensitive, so the server sees the same headers.
        httpGet.addHeader("user-Agent", AppUtil.getInstance().getUserAgent());
        httpGet.addHeader("user-Language", MyApplication.getInstance().getSavedLanguage());
        httpGet.addHeader("device-id", AppUtil.getInstance().getDeviceId());
        try {
            httpGet.addHeader("appchannel", AppUtil.getInstance().getChannel("UMENG_CHANNEL"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

        String result = "";
        //执行get请求
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Unlike readResponse, the status is checked before the body, so a 401 returns without
            // reading it.
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            LogUtils.logError("HttpClientNet", "get 服务器返回----->" + statusCode);
            if (statusCode == 401) {
                result = "token_error";
                return result;
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            result = EntityUtils.toString(httpEntity, "utf-8");
            LogUtils.logInfo("HttpClientNet", "get服务器返回--->" + result);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result = "net_error";
        }
        return result;
    }


    /**
     * 上传文件
     */
    public static String uploadFile(String url, String uploadFile) {
        // Sends the file as a multipart part named "pic". Only the saved "apikey" is sent, never
        // AppUtils.appkey, and only the language header goes with it.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

        HttpPost httpPost = new HttpPost(url);

        // Any exception, including a missing file or a network failure, ends with "" rather than
        // "net_error". A 401 is returned as its body, not as "token_error".
        String result = "";
        httpPost.setHeader("Connection", "keep-alive");
        httpPost.addHeader("appkey", PrefsManager.getInstance().getString("apikey"));
        httpPost.addHeader("User-Language", MyApplication.getInstance().getSavedLanguage());
        MultipartEntity reqEntity = new MultipartEntity();
        File file = new File(uploadFile);
        try {
            reqEntity.addPart("pic", new FileBody(file));
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            return EntityUtils.toString(response.getEntity(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
