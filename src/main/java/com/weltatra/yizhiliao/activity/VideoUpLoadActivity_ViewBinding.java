/*
 * Connects the upload page's eight annotated fields to views of its layout by id. Clicks on the
 * back image, the upload layout and the play layout go to the activity's clickListener, which
 * tells them apart by view id. Those three views are also held in this class, only so unbind can
 * remove their listeners after setting all eight activity fields to null.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class VideoUpLoadActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. Unbind uses null here to mark the bindings as cleared.
   */
  private VideoUpLoadActivity target;

  private View topBarBackImg;

  private View uploadLayout;

  private View playVideoLayout;

  @UiThread
  public VideoUpLoadActivity_ViewBinding(final VideoUpLoadActivity target, View source) {
    this.target = target;

    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    View view;
    // A view that is both a field and a click target is looked up once and then cast. A view of
    // the wrong class fails, and the message names the field.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'clickListener'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    topBarBackImg = view;
    // The debouncing listener ignores a click that comes before the main thread has run its
    // re-enable step after the last accepted click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.uploadLayout, "field 'uploadLayout' and method 'clickListener'");
    target.uploadLayout = Utils.castView(view, R.id.uploadLayout, "field 'uploadLayout'", LinearLayout.class);
    uploadLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.playVideoLayout, "field 'playVideoLayout' and method 'clickListener'");
    target.playVideoLayout = Utils.castView(view, R.id.playVideoLayout, "field 'playVideoLayout'", RelativeLayout.class);
    playVideoLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickListener(p0);
      }
    });
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.lightImg = Utils.findRequiredViewAsType(source, R.id.lightImg, "field 'lightImg'", ImageView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoUpLoadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second call throw instead of detaching listeners from
    // views that were already released.
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.videoView = null;
    target.uploadLayout = null;
    target.playVideoLayout = null;
    target.bgLayout = null;
    target.lightImg = null;
    target.contentLayout = null;

    // Listeners are detached through the views held here, because the activity's fields are
    // already null at this point.
    topBarBackImg.setOnClickListener(null);
    topBarBackImg = null;
    uploadLayout.setOnClickListener(null);
    uploadLayout = null;
    playVideoLayout.setOnClickListener(null);
    playVideoLayout = null;
  }
}
