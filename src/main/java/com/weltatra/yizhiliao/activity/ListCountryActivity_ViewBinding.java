/*
 * Binds ListCountryActivity's title, back image and list from the given root, and wires the back
 * image to backKeyPress. The listener is a DebouncingOnClickListener, which suppresses repeated
 * clicks that arrive in quick succession. unbind clears the three fields, detaches that listener
 * and drops the stored view.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class ListCountryActivity_ViewBinding implements Unbinder {
  private ListCountryActivity target;

  /**
   * Kept only so unbind can remove the click listener from the same view.
   */
  private View backView;

  @UiThread
  public ListCountryActivity_ViewBinding(ListCountryActivity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    View view;
    // One lookup serves both the field and the click binding, so the error text names both.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backKeyPress();
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListCountryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.listview = null;

    // Removing the listener drops the anonymous class, which still refers to the activity.
    backView.setOnClickListener(null);
    backView = null;

  }
}
