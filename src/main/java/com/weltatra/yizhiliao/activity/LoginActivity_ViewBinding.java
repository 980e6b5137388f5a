/*
 * Connects LoginActivity to its layout. The constructor looks up each view by id in the given root
 * and stores it in the activity's fields. It routes clicks on the login, region and navigation
 * buttons to LoginActivity.onClick through debouncing listeners. The clickable views are kept in
 * this object so unbind can detach their listeners. unbind may run only once and leaves the
 * activity's view fields null.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private LoginActivity target;

  /**
   * Holds each clickable view for unbind. The facebook, change-language, back and vn views have no
   * matching field in the activity.
   */
  private View googleLoginView;

  private View instagramLoginView;

  private View indisaView;

  private View arView;

  private View facebookLoginView;

  private View changeLanguageView;

  private View backView;

  private View vnView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.googleLoginLayout, "field 'googleLoginLayout' and method 'onClick'");
    target.googleLoginLayout = Utils.castView(view, R.id.googleLoginLayout, "field 'googleLoginLayout'", LinearLayout.class);
    googleLoginView = view;
    // DebouncingOnClickListener ignores a second tap that arrives before the main thread has
    // handled the first, so a double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.instagramLoginLayout, "field 'instagramLoginLayout' and method 'onClick'");
    target.instagramLoginLayout = Utils.castView(view, R.id.instagramLoginLayout, "field 'instagramLoginLayout'", LinearLayout.class);
    instagramLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.agreementTv = Utils.findRequiredViewAsType(source, R.id.agreementTv, "field 'agreementTv'", TextView.class);
    target.languageLayout = Utils.findRequiredViewAsType(source, R.id.languageLayout, "field 'languageLayout'", LinearLayout.class);
    target.realLayout = Utils.findRequiredViewAsType(source, R.id.realLayout, "field 'realLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.indisaLayout, "field 'indisaLayout' and method 'onClick'");
    target.indisaLayout = Utils.castView(view, R.id.indisaLayout, "field 'indisaLayout'", LinearLayout.class);
    indisaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.arLayout, "field 'arLayout' and method 'onClick'");
    target.arLayout = Utils.castView(view, R.id.arLayout, "field 'arLayout'", LinearLayout.class);
    arView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.txt_vername = Utils.findRequiredViewAsType(source, R.id.txt_vername, "field 'txt_vername'", TextView.class);
    // Bound for clicks only; LoginActivity has no field for this view.
    view = Utils.findRequiredView(source, R.id.facebookLoginLayout, "method 'onClick'");
    facebookLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_change_language, "method 'onClick'");
    changeLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vnLayout, "method 'onClick'");
    vnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, code that still touches the activity's view fields, such as a running animation
    // callback, meets null views.
    target.googleLoginLayout = null;
    target.instagramLoginLayout = null;
    target.bottomLayout = null;
    target.agreementTv = null;
    target.languageLayout = null;
    target.realLayout = null;
    target.indisaLayout = null;
    target.arLayout = null;
    target.txt_vername = null;

    // Listeners are removed so the views no longer reference the activity through their click
    // handlers.
    googleLoginView.setOnClickListener(null);
    googleLoginView = null;
    instagramLoginView.setOnClickListener(null);
    instagramLoginView = null;
    indisaView.setOnClickListener(null);
    indisaView = null;
    arView.setOnClickListener(null);
    arView = null;
    facebookLoginView.setOnClickListener(null);
    facebookLoginView = null;
    changeLanguageView.setOnClickListener(null);
    changeLanguageView = null;
    backView.setOnClickListener(null);
    backView = null;
    vnView.setOnClickListener(null);
    vnView = null;
  }
}
