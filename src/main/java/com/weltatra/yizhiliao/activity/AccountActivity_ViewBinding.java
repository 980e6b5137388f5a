/*
 * Looks up the views an AccountActivity needs inside a given root view, stores them in the
 * activity's fields, and routes clicks on the back image, the VIP card and the user layout to the
 * activity's handlers. The constructor does all the binding at once, and each required lookup
 * fails with an exception if its id is missing or the view has the wrong type. unbind may run only
 * once; after it, the activity's view fields are null and the three clickable views have no
 * listeners.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class AccountActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. A null value marks the binding as already cleared.
   */
  private AccountActivity target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners after the
   * activity's fields are nulled. userLayoutRef has no matching field on the activity.
   */
  private View backImgRef;
  private View vipCardViewRef;
  private View userLayoutRef;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target, View source) {
    this.target = target;
    target.balanceTv = Utils.findRequiredViewAsType(source, R.id.balanceTv, "field 'balanceTv'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'",ListView.class);
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    View view;
    // The back image is both stored in a field and given a click handler, so it is fetched once as
    // a plain View and then cast. The description string names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgRef = view;
    // DebouncingOnClickListener ignores a second click that arrives before the main thread has
    // re-enabled clicks, so a fast double tap calls backKeyPress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backKeyPress();
      }
    });
    target.vipDescTv = Utils.findRequiredViewAsType(source, R.id.vipDescTv, "field 'vipDescTv'", TextView.class);
    target.vipImg = Utils.findRequiredViewAsType(source, R.id.vipImg, "field 'vipImg'", ImageView.class);
    target.topBarRightTv = Utils.findRequiredViewAsType(source, R.id.top_bar_rightTv, "field 'topBarRightTv'", TextView.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbarLayout, "field 'topbarLayout'", RelativeLayout.class);
    target.img_level = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'img_level'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.vipCardView, "field 'vipCardView' and method 'onClick'");
    target.vipCardView = Utils.castView(view, R.id.vipCardView, "field 'vipCardView'", CardView.class);
    vipCardViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The VIP card and the user layout both call target.onClick, and the clicked view p0 is
        // the only thing passed that tells the two sources apart.
        target.onClick(p0);
      }
    });
    target.img_order_err = Utils.findRequiredViewAsType(source, R.id.img_order_err, "field 'img_order_err'", ImageView.class);
    // The user layout is bound only for its click, so no activity field is set for it.
    view = Utils.findRequiredView(source, R.id.ly_user, "method 'onClick'");
    userLayoutRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.balanceTv = null;
    target.listview = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.vipDescTv = null;
    target.vipImg = null;
    target.topBarRightTv = null;
    target.topbarLayout = null;
    target.img_level = null;
    target.vipCardView = null;
    target.img_order_err = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which reach
    // back to the activity.
    backImgRef.setOnClickListener(null);
    backImgRef = null;
    vipCardViewRef.setOnClickListener(null);
    vipCardViewRef = null;
    userLayoutRef.setOnClickListener(null);
    userLayoutRef = null;
  }
}
