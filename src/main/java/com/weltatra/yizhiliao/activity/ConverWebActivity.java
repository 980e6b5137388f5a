/*
 * Shows a web page whose address arrives in the launching intent's intend_data extra, loading it
 * with an appkey header and a user-language header read from saved settings. initEvent sets up the
 * WebView in one pass. It turns on JavaScript and exposes a bridge object to pages as app, adds a
 * client that hides the loading dialog and copies the page title into the top bar when a page
 * finishes, and adds a chrome client that answers file pickers. A file pick runs as a separate
 * activity, and its result comes back through onActivityResult to the waiting page callback.
 * Leaving through the back image destroys the WebView and releases any AppJump the bridge created.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.AppJump;

import java.util.HashMap;
import java.util.Map;

public class ConverWebActivity extends BaseActivity {

    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.webview)
    WebView webview;
    /**
     * Sent only with the initial loadUrl. Later navigations, which shouldOverrideUrlLoading leaves
     * to the WebView, load without these headers.
     */
    private Map<String, String> headers;
    /**
     * Set by the JavaScript bridge on each linkTo call, replacing any earlier one, and released in
     * destroyAndFinish.
     */
    private AppJump appJump;
    private ValueCallback<Uri> filePathCallback;
    /**
     * At most one file-pick callback is pending at a time. It is answered once, either with the
     * picked result or with null.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    @Override
    protected void initEvent() {
        initStatusBar();
        String pageUrl = getIntent().getStringExtra("intend_data");

        // Placeholder title until onPageFinished replaces it with the page's own title.
        topBarTitleTv.setText(getResources().getString(R.string.about));
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyAndFinish();
            }
        });
        String apiKey = PrefsManager.getInstance().getString("apikey");
        headers = new HashMap<>();
        headers.put("appkey", apiKey);
        headers.put("user-language", MyApplication.getInstance().getSavedLanguage());
        webview.getSettings().setUserAgentString(AppUtil.getInstance().getUserAgent());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        // Pages can call app.linkTo(url) from JavaScript. Only methods marked @JavascriptInterface
        // are reachable through it.
        webview.addJavascriptInterface(new JsBridge(), "app");
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setUseWideViewPort(true);//这连个要一起使用
        webview.getSettings().setLoadWithOverviewMode(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        // The loading dialog is dismissed only in onPageFinished, so it stays up until the first
        // page finishes.
        DialogUtils.showLoading(ConverWebActivity.this);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load every link itself; the URL is only logged.
                LogUtils.logError("payp支付1:",url);

                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.logError("payp支付2:",url);
                // On the payment-success page the URL's query is parsed, and its tx and amt values
                // are only logged.
                if (url.contains("https://cdn.app.example/assets/paypal/index.html#/paySuccess")){
                    WebActivity.UrlParts urlParts = parseUrlParams(url);
                    LogUtils.logError("payp支付3:","tx:"+ urlParts.params.get("tx")+ "amt:"+urlParts.params.get("amt"));
                }
                DialogUtils.dismissLoading();
                topBarTitleTv.setText(view.getTitle());
            }
        });
        webview.setWebChromeClient(new WebChromeClient(){

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // A new picker request first answers any still-pending callback with null, so the
                // earlier request is closed rather than left waiting.
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop.onReceiveValue(null);
                    filePathCallbackLollipop = null;
                }
                filePathCallbackLollipop = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // 5174 is the request code that onActivityResult matches to this callback.
                    startActivityForResult(intent, 5174);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the picker, the callback is dropped, and false tells
                    // the WebView that no chooser was shown.
                    filePathCallbackLollipop = null;
                    return false;
                }
                return true;
            }

        });
        webview.loadUrl(pageUrl, headers);
    }

    /**
     * Destroys the WebView before finishing. Both null checks let this run even when the view is
     * not bound or no bridge jump has happened.
     */
    private void destroyAndFinish() {
        if (webview != null) {
            webview.destroy();
        }
        if (appJump != null) {
            appJump.release();
        }
        finish();
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected int layoutRes() {
        return R.layout.web_activity;
    }

    @Override
    protected void preAttachEvent() {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 5173) {
            if (null == filePathCallback) {
                return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == 5174) {
            if (null == filePathCallbackLollipop) {
                return;
            }
            // parseResult turns the result code and intent into a Uri array, or null when the pick
            // was cancelled. The field is then cleared so the next picker starts fresh.
            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallbackLollipop = null;
        }

    }
    /**
     * Splits url on '?' into a path and a key/value map, and text after a second '?' is dropped.
     * Example: "a/b?tx=9&amt=" gives path "a/b" and params {tx=9, amt=""}. A pair without a value
     * maps its key to the empty string, and a repeated key keeps its last value. With no '?',
     * params is left as UrlParts created it.
     */
    private WebActivity.UrlParts parseUrlParams(String url) {
        WebActivity.UrlParts urlParts = new WebActivity.UrlParts();
        if (url == null) {
            return urlParts;
        }
        url = url.trim();
        if (url.equals("")) {
            return urlParts;
        }
        String[] parts = url.split("\\?");
        urlParts.path = parts[0];
        if (parts.length == 1) {
            return urlParts;
        }
        String params = parts[1];
        String[] kv = params.split("&");
        urlParts.params = new HashMap<>();
        for (String s : kv) {
            String[] itemKV = s.split("=");
            urlParts.params.put(itemKV[0], itemKV.length > 1 ? itemKV[1] : "");
        }
        return urlParts;
    }

    private class JsBridge {
        @JavascriptInterface
        public void linkTo(String url){
            // Runs on a WebView background thread rather than the main thread. Each call replaces
            // appJump, so only the latest one is released on exit.
            appJump = new AppJump(ConverWebActivity.this, url, "");
            appJump.jumpEvent();
        }

    }
}
