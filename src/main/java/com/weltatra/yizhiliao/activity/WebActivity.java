/*
 * Shows the web page passed in the intent extra "url" inside a WebView and watches its navigation
 * for a payment-completion address. When that address is reached, the TxnId query parameter is
 * parsed out of it and sent to HttpManager to check the result. A success updates the account's
 * deposit and is posted to uiHandler as code 101; a failure or network error carries a message and
 * is posted as code 104. doHandler closes the page for either code and shows a toast first for
 * 104.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.net.HttpManager;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.CodapayCheckResult;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {


    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.webview)
    WebView webview;


    @Override
    protected int layoutRes() {
        return R.layout.web_activity;
    }

    @Override
    protected void initUIandEvent() {

    }

    /**
     * Asks the server for the outcome of transaction txnId; the callback only posts messages and
     * leaves the UI work to doHandler.
     */
    private void checkDeposit(String txnId) {
        HttpManager.getInstance().checkCodapayResult(txnId, new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                Log.e("codapay132 成功:", t);
                CodapayCheckResult codapayCheckResult = GsonUtils.fromJson3(t, CodapayCheckResult.class);
                // Result 0 counts as success and any other result shows the server's message,
                // while a null parse result posts nothing and leaves the page open.
                if (codapayCheckResult != null && codapayCheckResult.getResult() == 0) {
                    MyApplication.getAccount().setDeposit(codapayCheckResult.getData().getDeposit());
                    // The account object is passed back through setAccount after its deposit
                    // changes.
                    MyApplication.setAccount(MyApplication.getAccount());
                    uiHandler.obtainMessage(101).sendToTarget();
                } else if (codapayCheckResult != null) {
                    uiHandler.obtainMessage(104, codapayCheckResult.getMessage()).sendToTarget();

                }
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                // A network failure goes down the same code 104 path, so the user sees a toast and
                // the page closes.
                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }
        });
    }

    @Override
    protected void initEvent() {
        initStatusBar();
        topBarTitleTv.setText("Topup Diamond");
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeWebView();
            }
        });
        webview.onResume();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logError("codapay132:", url);
                // Only the completion page triggers the check; every other navigation is just
                // logged.
                if (url.contains("codapayments.com/airtime/complete")) {
                    WebActivity.UrlParts u = parseUrl(url);
                    LogUtils.logError("codapay132:", "txnid:" + u.params.get("TxnId"));
                    checkDeposit(u.params.get("TxnId"));

                }
                // Returning false lets the WebView load every URL itself, including the completion
                // page.
                return false;
            }
        });
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        String url = getIntent().getStringExtra("url");
        LogUtils.logError("codapay:", url);
        webview.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWebView();
    }

    /**
     * Exceptions from destroy are swallowed so that finish is still reached.
     */
    private void closeWebView() {
        try {
            if (webview != null) {
                webview.destroy();
            }
        } catch (Exception e) {

        }
        finish();
    }


    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 104:
                showLongToast((String) msg.obj);
                closeWebView();
                break;
            case 101:
                closeWebView();
                break;
        }
    }

    @Override
    protected void preAttachEvent() {
        MyApplication.getInstance().setLanguage(PrefsManager.getInstance().getInt("language"));
    }

    public static class UrlParts {
        public String path; //路径
        public Map<String, String> params;//参数，key/value
        public UrlParts() {
        }
    }
    /**
     * Splits url at '?' into a path and '&'-separated key=value pairs; for example
     * "a/b?TxnId=42&x" gives path "a/b" and params {TxnId=42, x=""}. With no query part, params
     * stays null, and null or blank input returns an empty UrlParts.
     */
    private UrlParts parseUrl(String url) {
        UrlParts u = new UrlParts();
        if (url == null) {
            return u;
        }
        url = url.trim();
        if (url.equals("")) {
            return u;
        }

        // split takes a regex, so '?' has to be escaped.
        String[] urlParts = url.split("\\?");
        u.path = urlParts[0];
        if (urlParts.length == 1) {
            return u;
        }

        String[] params = urlParts[1].split("&");
        u.params = new HashMap<>();
        for (String param : params) {
            String[] keyValue = param.split("=");
            String key = keyValue[0];
            String value = keyValue.length > 1 ? keyValue[1] : "";
            u.params.put(key, value);
        }
        return u;
    }
    @Override
    protected void deInitUIandEvent() {


    }


}
