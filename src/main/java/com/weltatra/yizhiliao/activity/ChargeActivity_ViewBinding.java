/*
 * Binds the charge-setting screen's title, back arrow, spinner and confirm row to ChargeActivity.
 * Back-arrow clicks go to backKeyPress and confirm clicks go to confirmClick. Those handlers take
 * no view argument, so each listener calls its own method directly. unbind runs once, nulls the
 * four fields and detaches both listeners, and a second call throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class ChargeActivity_ViewBinding implements Unbinder {
  private ChargeActivity target;

  /**
   * Held apart from the field so that its listener can be removed after the field is cleared.
   */
  private View topBarBackImgView;

  private View confirmLayoutView;

  @UiThread
  public ChargeActivity_ViewBinding(final ChargeActivity target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // One lookup supplies both the typed field and the click target for backKeyPress.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    topBarBackImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backKeyPress();
      }
    });
    target.Spinner = Utils.findRequiredViewAsType(source, R.id.Spinner, "field 'Spinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.confirmLayout, "field 'confirmLayout' and method 'confirmClick'");
    target.confirmLayout = Utils.castView(view, R.id.confirmLayout, "field 'confirmLayout'", LinearLayout.class);
    confirmLayoutView = view;
    // The debouncing base class drops a repeat click, which limits duplicate save tasks from a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first makes a second unbind throw at the check above.
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.Spinner = null;
    target.confirmLayout = null;

    // Detaching the listeners frees the activity reference that each anonymous listener captured.
    topBarBackImgView.setOnClickListener(null);
    topBarBackImgView = null;
    confirmLayoutView.setOnClickListener(null);
    confirmLayoutView = null;
  }
}
