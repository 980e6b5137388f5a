/*
 * Links HotFrg's swipyRefreshLayout field to the view with that id under source; Utils fails when
 * the view is missing or of another type. unbind clears the field again, and it can run only once.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class HotFrg_ViewBinding implements Unbinder {
  private HotFrg target;

  @UiThread
  public HotFrg_ViewBinding(HotFrg target, View source) {
    this.target = target;

    target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotFrg target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipyRefreshLayout = null;
  }
}
