/*
 * Connects a SearchActivity to its inflated layout: the constructor looks up each view by id,
 * stores it in the activity's fields and sends taps on three of them to the activity's clickEvent,
 * and unbind undoes all of that. Views that carry a listener are also kept in this object's own
 * fields, because unbind must detach those listeners after the activity's fields are nulled. Every
 * lookup is required, so a layout missing any of these ids fails at construction rather than
 * later.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by the first unbind; unbind uses null here to detect a
   * second call.
   */
  private SearchActivity target;

  private View viewTopBarBackImg;

  private View viewTopBarRightTv;

  private View viewEmptyLayout;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.iconSearch = Utils.findRequiredViewAsType(source, R.id.icon_search, "field 'iconSearch'", ImageView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'searchEdit'", EditText.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", RelativeLayout.class);
    // Found as a plain View first so the same reference can be both cast into the field and given
    // a click listener.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'clickEvent'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    viewTopBarBackImg = view;
    // The back image, the right text and the empty layout all call the same clickEvent, which has
    // to tell them apart by the view it receives; the debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_rightTv, "field 'topBarRightTv' and method 'clickEvent'");
    target.topBarRightTv = Utils.castView(view, R.id.top_bar_rightTv, "field 'topBarRightTv'", TextView.class);
    viewTopBarRightTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.searchRecycle = Utils.findRequiredViewAsType(source, R.id.searchRecycle, "field 'searchRecycle'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.emptyLayout, "field 'emptyLayout' and method 'clickEvent'");
    target.emptyLayout = Utils.castView(view, R.id.emptyLayout, "field 'emptyLayout'", LinearLayout.class);
    viewEmptyLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.ly_history_content = Utils.findRequiredViewAsType(source, R.id.ly_history_content, "field 'ly_history_content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconSearch = null;
    target.searchEdit = null;
    target.searchLayout = null;
    target.topBarBackImg = null;
    target.topBarRightTv = null;
    target.searchRecycle = null;
    target.emptyLayout = null;
    target.ly_history_content = null;

    // Listeners are removed through the kept view references, because the activity's fields are
    // already null at this point.
    viewTopBarBackImg.setOnClickListener(null);
    viewTopBarBackImg = null;
    viewTopBarRightTv.setOnClickListener(null);
    viewTopBarRightTv = null;
    viewEmptyLayout.setOnClickListener(null);
    viewEmptyLayout = null;
  }
}
