/*
 * Binds ListViewActivity's title, back image and list from the given root, and routes back-image
 * clicks to backKeyPress through a DebouncingOnClickListener, so rapid repeat clicks are ignored.
 * The back view is stored so unbind can detach that listener after clearing the fields. Like every
 * binding here, it throws at construction when a required view is missing and throws on a second
 * unbind.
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

public class ListViewActivity_ViewBinding implements Unbinder {
  private ListViewActivity target;

  /**
   * Stored only to detach the click listener during unbind.
   */
  private View backView;

  @UiThread
  public ListViewActivity_ViewBinding(ListViewActivity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backView = view;
    // The anonymous listener calls the activity directly, so it keeps the activity reachable until
    // unbind removes it.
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
    ListViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.listview = null;

    // Detaching here ends the listener's hold on the activity once the views go away.
    backView.setOnClickListener(null);
    backView = null;

  }
}
