/*
 * Assigns OnLineAnchor's three bound views by id and clears them on unbind; recyclerView is taken
 * from R.id.swipe_target.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class OnLineAnchor_ViewBinding implements Unbinder {
  private OnLineAnchor target;

  @UiThread
  public OnLineAnchor_ViewBinding(OnLineAnchor target, View source) {
    this.target = target;

    // Each lookup throws if onlineanchor_frg lacks the id or the view is of another type.
    target.wholeLayout = Utils.findRequiredViewAsType(source, R.id.wholeLayout, "field 'wholeLayout'", LinearLayout.class);
    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnLineAnchor target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wholeLayout = null;
    target.swipyRefreshLayout = null;
    target.recyclerView = null;
  }
}
