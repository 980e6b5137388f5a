/*
 * Binds the in-call screen on top of the shared video-chat base binding. The super constructor
 * binds the base views first, and then this class binds refuseLayout and attaches one click
 * handler to six views. unbind clears this level and then calls super.unbind, which mirrors the
 * construction order so that the base binding is released last.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class CallingChatActivity_ViewBinding extends VideoChatBaseActivity_ViewBinding {
  /**
   * Shadows the base binding's own target reference, so each level nulls its own copy.
   */
  private CallingChatActivity target;

  private View localVideoViewContainerView;

  private View imgCloseView;

  private View refuseImgView;

  private View chargeBtnView;

  private View giftImgView;

  private View switchImgView;

  @UiThread
  public CallingChatActivity_ViewBinding(final CallingChatActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // refuseLayout is the only view stored as a field at this level; the six clickable views below
    // are looked up only to attach listeners.
    target.refuseLayout = Utils.findRequiredViewAsType(source, R.id.refuseLayout, "field 'refuseLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.local_video_view_container, "method 'btnClickListener'");
    localVideoViewContainerView = view;
    // All six listeners call btnClickListener with the clicked view, so the activity can tell the
    // sources apart only by that view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_close, "method 'btnClickListener'");
    imgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.refuseImg, "method 'btnClickListener'");
    refuseImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
    chargeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.giftImg, "method 'btnClickListener'");
    giftImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchImg, "method 'btnClickListener'");
    switchImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    CallingChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference first makes a second unbind throw at the check above.
    this.target = null;

    target.refuseLayout = null;

    localVideoViewContainerView.setOnClickListener(null);
    localVideoViewContainerView = null;
    imgCloseView.setOnClickListener(null);
    imgCloseView = null;
    refuseImgView.setOnClickListener(null);
    refuseImgView = null;
    chargeBtnView.setOnClickListener(null);
    chargeBtnView = null;
    giftImgView.setOnClickListener(null);
    giftImgView = null;
    switchImgView.setOnClickListener(null);
    switchImgView = null;

    // Runs after this level's cleanup, so the base binding clears the fields it set last.
    super.unbind();
  }
}
