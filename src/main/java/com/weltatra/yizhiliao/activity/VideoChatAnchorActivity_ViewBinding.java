/*
 * Binds the anchor video chat screen's views for ButterKnife on top of the base binding. The base
 * constructor runs first and fills the shared fields. This class then finds the loading layout and
 * five clickable views, and sends every click to the activity's btnClickListener, which tells them
 * apart by the view it receives. Unbinding runs in reverse: it detaches its own listeners, then
 * hands over to the base unbind.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class VideoChatAnchorActivity_ViewBinding extends VideoChatBaseActivity_ViewBinding {
  private VideoChatAnchorActivity activity;

  /**
   * These five views are held only so unbind can detach their listeners. The local video container
   * and the switch image are also bound as fields by the base binding.
   */
  private View localVideoContainer;

  private View closeBtn;

  private View chargeBtn;

  private View giftBtn;

  private View switchBtn;

  @UiThread
  public VideoChatAnchorActivity_ViewBinding(final VideoChatAnchorActivity activity, View source) {
    super(activity,source);
    this.activity = activity;

    activity.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.local_video_view_container, "method 'btnClickListener'");
    localVideoContainer = view;
    // The debouncing listener ignores a click that comes before the main thread has run its
    // re-enable step after the last accepted click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'btnClickListener'");
    closeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
    chargeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftImg, "method 'btnClickListener'");
    giftBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchImg, "method 'btnClickListener'");
    switchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.btnClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    VideoChatAnchorActivity target = activity;
    // Clearing the reference first makes a second unbind throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.ly_loding = null;

    localVideoContainer.setOnClickListener(null);
    localVideoContainer = null;
    closeBtn.setOnClickListener(null);
    closeBtn = null;
    chargeBtn.setOnClickListener(null);
    chargeBtn = null;
    giftBtn.setOnClickListener(null);
    giftBtn = null;
    switchBtn.setOnClickListener(null);
    switchBtn = null;

    // Runs last so the base binding also nulls its shared fields.
    super.unbind();
  }
}
