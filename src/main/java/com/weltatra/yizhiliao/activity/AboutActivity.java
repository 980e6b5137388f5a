/*
 * Shows an "about us" page in a WebView under a title bar whose back arrow destroys the WebView
 * and closes the screen. preAttachEvent applies the language index stored in preferences.
 * initEvent wires the arrow, configures the WebView and loads the about page built from the app's
 * version name. That load sends the stored api key and the saved language as request headers.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.webview)
    WebView webview;
    /**
     * Extra headers for the page load, filled in initEvent and passed to loadUrl with the initial
     * request.
     */
    private Map<String,String > headers;
    @Override
    protected void initEvent() {
        initStatusBar();
        topBarTitleTv.setText(getResources().getString(R.string.about));
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyWebAndFinish();
            }
        });

        // The "appkey" header carries the preference stored under "apikey", and "user-language"
        // carries the language the application has saved.
        String apiKey = PrefsManager.getInstance().getString("apikey");
        headers = new HashMap<>();
        headers.put("appkey", apiKey);
        headers.put("user-language", MyApplication.getInstance().getSavedLanguage());

        // Settings turn JavaScript on, load images immediately, never read from the cache
        // (LOAD_NO_CACHE) and use wide-viewport overview mode so the page is scaled to the screen
        // width.
        webview.getSettings().setUserAgentString(AppUtil.getInstance().getUserAgent());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = ApiUrls.getAboutUsUrl(AppUtil.getInstance().getVersionName());
        // setMixedContentMode exists only from API 21 (LOLLIPOP), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.loadUrl(url,headers);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.destroyWebAndFinish();
    }

    /**
     * Both the back arrow and the back key end here; the WebView is destroyed before the activity
     * finishes, and the null check covers a field that was never bound or has been cleared.
     */
    private void destroyWebAndFinish() {
        if(webview != null)
        {
            webview.destroy();
        }
        this.finish();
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
        // Applies the language index stored in preferences under "language".
        MyApplication.getInstance().setLanguage(PrefsManager.getInstance().getInt("language"));
    }
    @Override
    protected void deInitUIandEvent() {

    }
}
