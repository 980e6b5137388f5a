/*
 * Shows the privacy policy page in a WebView under a top bar with a title and a back button.
 * initUIandEvent sets the title, makes the back image finish the activity, and loads a URL chosen
 * by the app's saved language, with caching off and JavaScript on.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.ApiUrls;

public class AgreementWebActy extends BaseActivity {
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.webview)
    WebView webview;



    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initUIandEvent() {
        topBarTitleTv.setText(getResources().getString(R.string.agreement));
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

            webview.onResume();
        // LOAD_NO_CACHE makes each visit fetch the page from the network rather than from a stored
        // copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(ApiUrls.getPrivacyPolicyUrl(MyApplication.getInstance().getSavedLanguage()));

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the activity's own reference to the WebView after the base class has finished its
        // teardown.
        webview = null;
    }





}
