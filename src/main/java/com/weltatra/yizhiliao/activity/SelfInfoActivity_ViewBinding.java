/*
 * Binds SelfInfoActivity's views in the Butter Knife style. The constructor looks up each id in
 * source, stores the view in the activity's field, and attaches a debouncing click handler to each
 * clickable view. Clickable views are first found as a plain View, kept in a field of this class,
 * and then cast for the activity field. unbind clears the target, then the activity's fields, and
 * then each kept view's listener. Because the target is nulled first, each binding can be unbound
 * once.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

/**
 * Binds SelfInfoActivity's views. The six field rows route their clicks to
 * LinearLayoutclickListener and the back image to backKeyPress. A missing id or a wrong view type
 * throws.
 */
public class SelfInfoActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses that null to detect a repeated call.
   */
  private SelfInfoActivity target;

  /**
   * Each clickable view is kept so unbind can remove its listener.
   */
  private View viewNickNameLayout;

  private View viewSexLayout;

  private View viewBirthLayout;

  private View viewLocationLayout;

  private View viewRemarkLayout;

  private View viewHangyeLayout;

  /**
   * The back image, kept like the rows so unbind can clear its listener.
   */
  private View viewBack;

  /**
   * Builds every binding at once; source is the root view that each id is looked up in.
   */
  @UiThread
  public SelfInfoActivity_ViewBinding(final SelfInfoActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the exception thrown when the id is missing or the
    // view has another class.
    target.selfnameTv = Utils.findRequiredViewAsType(source, R.id.selfnameTv, "field 'selfnameTv'", TextView.class);
    target.selfBirthTv = Utils.findRequiredViewAsType(source, R.id.selfBirthTv, "field 'selfBirthTv'", TextView.class);
    target.selfRemarkTv = Utils.findRequiredViewAsType(source, R.id.selfRemarkTv, "field 'selfRemarkTv'", TextView.class);
    target.selfIDTv = Utils.findRequiredViewAsType(source, R.id.selfIDTv, "field 'selfIDTv'", TextView.class);
    target.selfsexTv = Utils.findRequiredViewAsType(source, R.id.selfsexTv, "field 'selfsexTv'", TextView.class);
    target.selfAddressTv = Utils.findRequiredViewAsType(source, R.id.selfAddressTv, "field 'selfAddressTv'", TextView.class);
    // The description names both the field and the method, because this view is required for both.
    view = Utils.findRequiredView(source, R.id.nickNameLayout, "field 'nickNameLayout' and method 'LinearLayoutclickListener'");
    target.nickNameLayout = Utils.castView(view, R.id.nickNameLayout, "field 'nickNameLayout'", LinearLayout.class);
    viewNickNameLayout = view;
    // The debouncing listener drops repeated taps until the main looper re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six rows call one method with the tapped view, so the activity tells rows apart by
        // that view.
        target.LinearLayoutclickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sexLayout, "field 'sexLayout' and method 'LinearLayoutclickListener'");
    target.sexLayout = Utils.castView(view, R.id.sexLayout, "field 'sexLayout'", LinearLayout.class);
    viewSexLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LinearLayoutclickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.birthLayout, "field 'birthLayout' and method 'LinearLayoutclickListener'");
    target.birthLayout = Utils.castView(view, R.id.birthLayout, "field 'birthLayout'", LinearLayout.class);
    viewBirthLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LinearLayoutclickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.locationLayout, "field 'locationLayout' and method 'LinearLayoutclickListener'");
    target.locationLayout = Utils.castView(view, R.id.locationLayout, "field 'locationLayout'", LinearLayout.class);
    viewLocationLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LinearLayoutclickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.remarkLayout, "field 'remarkLayout' and method 'LinearLayoutclickListener'");
    target.remarkLayout = Utils.castView(view, R.id.remarkLayout, "field 'remarkLayout'", LinearLayout.class);
    viewRemarkLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LinearLayoutclickListener(p0);
      }
    });
    // The industry text is only displayed, so it gets no listener.
    target.hangyeTv = Utils.findRequiredViewAsType(source, R.id.hangyeTv, "field 'hangyeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.hangyeLayout, "field 'hangyeLayout' and method 'LinearLayoutclickListener'");
    target.hangyeLayout = Utils.castView(view, R.id.hangyeLayout, "field 'hangyeLayout'", LinearLayout.class);
    viewHangyeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LinearLayoutclickListener(p0);
      }
    });
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the row handler, backKeyPress takes no view argument.
        target.backKeyPress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelfInfoActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to views that are no longer bound.
    target.selfnameTv = null;
    target.selfBirthTv = null;
    target.selfRemarkTv = null;
    target.selfIDTv = null;
    target.selfsexTv = null;
    target.selfAddressTv = null;
    target.nickNameLayout = null;
    target.sexLayout = null;
    target.birthLayout = null;
    target.locationLayout = null;
    target.remarkLayout = null;
    target.hangyeTv = null;
    target.hangyeLayout = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;

    // Each listener is an anonymous class that captures the activity, so removing it cuts the link
    // from views that may outlive the activity.
    viewNickNameLayout.setOnClickListener(null);
    viewNickNameLayout = null;
    viewSexLayout.setOnClickListener(null);
    viewSexLayout = null;
    viewBirthLayout.setOnClickListener(null);
    viewBirthLayout = null;
    viewLocationLayout.setOnClickListener(null);
    viewLocationLayout = null;
    viewRemarkLayout.setOnClickListener(null);
    viewRemarkLayout = null;
    viewHangyeLayout.setOnClickListener(null);
    viewHangyeLayout = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
