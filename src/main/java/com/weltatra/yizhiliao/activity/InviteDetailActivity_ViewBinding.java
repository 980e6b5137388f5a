/*
 * Binds an InviteDetailActivity to its layout by looking up nine views under the given root and
 * storing each in the matching activity field, and unbind sets those fields back to null.
 * Utils.findRequiredViewAsType throws when an id is missing or the view has a different type, and
 * the quoted field name goes into that error message. The constructor must run before the activity
 * touches these fields, and unbind may run only once per binding.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class InviteDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity; it becomes null in unbind, and that null value is how a second
   * unbind call is detected.
   */
  private InviteDetailActivity target;

  @UiThread
  public InviteDetailActivity_ViewBinding(InviteDetailActivity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    target.topBarRightImg = Utils.findRequiredViewAsType(source, R.id.top_bar_rightImg, "field 'topBarRightImg'", ImageView.class);
    target.topBarRightTv = Utils.findRequiredViewAsType(source, R.id.top_bar_rightTv, "field 'topBarRightTv'", TextView.class);
    target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
    target.emptyImg = Utils.findRequiredViewAsType(source, R.id.emptyImg, "field 'emptyImg'", ImageView.class);
    target.emptyTv = Utils.findRequiredViewAsType(source, R.id.emptyTv, "field 'emptyTv'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteDetailActivity target = this.target;
    // A second unbind throws instead of doing nothing, so a double teardown shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference first, then clears each field through the local copy.
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.topBarRightImg = null;
    target.topBarRightTv = null;
    target.swipeTarget = null;
    target.emptyImg = null;
    target.emptyTv = null;
    target.emptyLayout = null;
    target.swipyRefreshLayout = null;
  }
}
