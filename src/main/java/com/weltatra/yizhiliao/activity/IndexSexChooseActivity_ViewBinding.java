/*
 * Connects IndexSexChooseActivity's fields to the views under a root and routes taps on the two
 * gender rows to onClickListener. The constructor finds each id in source. For manLayout and
 * womanLayout it also installs a click listener and keeps the view so unbind can remove the
 * listener. unbind clears the fields and listeners and can run only once.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class IndexSexChooseActivity_ViewBinding implements Unbinder {
  private IndexSexChooseActivity target;

  /**
   * Kept only so that unbind can detach the listener set on the manLayout view.
   */
  private View manView;

  private View womanView;

  @UiThread
  public IndexSexChooseActivity_ViewBinding(IndexSexChooseActivity target, View source) {
    this.target = target;

    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.manSelectLayout = Utils.findRequiredViewAsType(source, R.id.manSelectLayout, "field 'manSelectLayout'", RelativeLayout.class);
    target.manTv = Utils.findRequiredViewAsType(source, R.id.manTv, "field 'manTv'", TextView.class);
    View view;
    // One lookup serves both the field and the click binding. The view is found once, cast to
    // LinearLayout for the field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.manLayout, "field 'manLayout' and method 'onClickListener'");
    target.manLayout = Utils.castView(view, R.id.manLayout, "field 'manLayout'", LinearLayout.class);
    manView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a fast double
    // tap reaches onClickListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickListener(clicked);
      }
    });
    target.womanSelectLayout = Utils.findRequiredViewAsType(source, R.id.womanSelectLayout, "field 'womanSelectLayout'", RelativeLayout.class);
    target.womanTv = Utils.findRequiredViewAsType(source, R.id.womanTv, "field 'womanTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.womanLayout, "field 'womanLayout' and method 'onClickListener'");
    target.womanLayout = Utils.castView(view, R.id.womanLayout, "field 'womanLayout'", LinearLayout.class);
    womanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickListener(clicked);
      }
    });
    target.middleCardview = Utils.findRequiredViewAsType(source, R.id.middleCardview, "field 'middleCardview'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexSexChooseActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgLayout = null;
    target.manSelectLayout = null;
    target.manTv = null;
    target.manLayout = null;
    target.womanSelectLayout = null;
    target.womanTv = null;
    target.womanLayout = null;
    target.middleCardview = null;

    // The listeners capture target, so they are removed from the kept views; otherwise taps would
    // still call onClickListener after unbind.
    manView.setOnClickListener(null);
    manView = null;
    womanView.setOnClickListener(null);
    womanView = null;
  }
}
