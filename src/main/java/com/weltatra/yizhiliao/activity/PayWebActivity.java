/*
 * Shows a payment page in a WebView. The page's URL is built from the order id, price and unipay
 * values carried in the launching Intent, and the stored appkey and saved language are sent as
 * request headers. Scripts on pages served from the app's base URL can call the "app" bridge to
 * have the app run GET or POST requests against that base URL. Each response is handed back by
 * loading a javascript: URL that calls the page's named callback with the escaped body. A progress
 * dialog covers each page load, and the WebView and any pending request tasks are released when
 * the page is closed or destroyed.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dialog.ProgressDialogHelper;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class PayWebActivity extends BaseActivity {

    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView(R.id.webview)
    WebView webview;
    private String orderId;
    private int price;
    private int unipay;
    /**
     * Built once in initEvent and sent only with the first loadUrl call; links followed through
     * shouldOverrideUrlLoading are loaded without these headers.
     */
    private Map<String, String> headers;
    private ProgressDialogHelper loadingDialog;
    /**
     * Hold only the most recent GET and POST started by the bridge: each new call replaces the
     * reference, so onDestroy can cancel only the latest of each kind.
     */
    private GetTask getTask;
    private PostTask postTask;

    /**
     * The extra keys "orderid", "price" and "unipay" must match the keys read back in initEvent.
     */
    public static void start(Activity activity, String orderId,int price,int unipay) {
        Intent intent = new Intent(activity, PayWebActivity.class);
        intent.putExtra("orderid",orderId);
        intent.putExtra("price",price);
        intent.putExtra("unipay",unipay);
        activity.startActivity(intent);
    }

    @Override
    protected void preAttachEvent() {
        // Applies the language stored in preferences before the view is attached.
        MyApplication.getInstance().setLanguage(PrefsManager.getInstance().getInt("language"));
    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void initEvent() {
        topBarTitleTv.setText("");
        orderId = getIntent().getStringExtra("orderid");
        // A missing price or unipay extra falls back to 0.
        price = getIntent().getIntExtra("price",0);
        unipay = getIntent().getIntExtra("unipay",0);
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        String apiKey = PrefsManager.getInstance().getString("apikey");
        headers = new HashMap<>();
        headers.put("appkey", apiKey);
        headers.put("user-language", MyApplication.getInstance().getSavedLanguage());
        // JavaScript has to be enabled for the page to reach the bridge registered on the next
        // line, which page scripts see as the global object "app".
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JsBridge(), "app");
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAppCacheEnabled(false);

        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url = ApiUrls.getUnipinUrl(orderId,price,unipay);
        webview.loadUrl(url,headers);
        loadingDialog = new ProgressDialogHelper(this).build(null,false,false);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
                super.onPageFinished(view, url);

            }

            // Keeps every followed link inside this WebView rather than handing it to another app;
            // returning true tells the WebView this method has handled the load itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity, and closePage then destroys the WebView.
        super.onBackPressed();
        closePage();
    }

    /**
     * Shared by the back arrow and the back key: it tears down the WebView before finishing the
     * activity.
     */
    private void closePage(){
        if (webview != null) {
            webview.destroy();
        }
        finish();
    }

    @Override
    protected int layoutRes() {
        // The reused layout must contain the top_bar_titleTv, top_bar_backImg and webview ids,
        // because the generated binding requires all three.
        return R.layout.activity_agreement;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tasks keeps their results from being loaded into a dead WebView. Nulling
        // the webview field makes the bridge's guard return early for any call that arrives later.
        try {
            if (getTask != null) {
                getTask.cancel(true);
                getTask = null;
            }
            if (postTask != null) {
                postTask.cancel(true);
                postTask = null;
            }
            if (webview != null) {
                webview.removeAllViews();
                webview.destroy();
                webview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeForJs(String value) {
        // A null value passes through unchanged; string concatenation in the tasks then places the
        // text "null" between the quotes. Backslashes are doubled first so the backslashes added
        // for quotes and newlines are not doubled again. For example, a\b'c becomes a\\b\'c.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Runs a GET request started by the bridge and passes the response body to the JavaScript
     * function whose name the page supplied.
     */
    class GetTask extends BaseAsyncTask {

        private final String callbackName;

        public GetTask(Context mContext, String requestJsonData, String callbackName) {
            super(mContext, requestJsonData);
            this.callbackName = callbackName;
        }

        @Override
        protected void parseServerResult(String result) {
            // With callback onPay and a result of {"ok":1}, this loads
            // javascript:onPay('{"ok":1}'). The escaping keeps a quote or line break in the body
            // from ending the string literal early.
            String callBackString = "javascript:" + callbackName + "('" + escapeForJs(result) + "')";
            webview.loadUrl(callBackString);
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }

    }

    /**
     * Runs a POST request started by the bridge, with the page's params as the request body, and
     * returns the response the same way GetTask does.
     */
    class PostTask extends BaseAsyncTask {

        private final String callbackName;

        public PostTask(Context mContext, String requestJsonData, String callbackName) {
            super(mContext, requestJsonData);
            this.callbackName = callbackName;
        }

        @Override
        protected void parseServerResult(String result) {
            String callBackString = "javascript:" + callbackName + "('" + escapeForJs(result) + "')";
            webview.loadUrl(callBackString);
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }
    }

    private class JsBridge {

        @JavascriptInterface
        public void actionFromJs() {
        }

        @JavascriptInterface
        public void Ajax(final String type, final String url, final String params, final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the app's own pages may send requests with the user's appkey; a page
                    // reached through a link to another site may not.
                    if (webview == null || webview.getUrl() == null || !webview.getUrl().startsWith(ApiUrls.getBaseUrl())) {
                        return;
                    }
                    // 发请求
                    String getUrl = ApiUrls.getBaseUrl() +url;
                    String postParams = "";
                    if (type.equalsIgnoreCase("post")) {
                        // Null or empty params are sent as an empty body.
                        postParams = TextUtils.isEmpty(params) ? "" : params;
                        postTask = new PostTask(PayWebActivity.this, postParams, callback);
                        postTask.execute(getUrl);
                    } else {
                        // A GET always sends the empty string built above; the page's params are
                        // not used for GET.
                        getTask = new GetTask(PayWebActivity.this, postParams, callback);
                        getTask.execute(getUrl);
                    }
                }
            });
        }
    }


}
