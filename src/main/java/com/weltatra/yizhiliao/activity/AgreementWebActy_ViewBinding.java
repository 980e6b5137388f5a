/*
 * Looks up the agreement screen's title text, back image and WebView by id and assigns them to
 * AgreementWebActy's fields; no click handlers are attached here, because the activity sets its
 * own. unbind clears those three fields and throws IllegalStateException if called a second time.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class AgreementWebActy_ViewBinding implements Unbinder {
  private AgreementWebActy target;

  @UiThread
  public AgreementWebActy_ViewBinding(AgreementWebActy target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is absent from source or the view is not of the
    // requested type.
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreementWebActy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.webview = null;
  }
}
