/*
 * Connects the activity's annotated fields to views found under the given source view and routes
 * clicks on the back image to backKeyPress. The constructor fills every field, and unbind reverses
 * this by nulling the same fields and detaching the listener; it may run only once.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class VideoAuthenPhoneActy_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private VideoAuthenPhoneActy target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View backImgView;

  @UiThread
  public VideoAuthenPhoneActy_ViewBinding(final VideoAuthenPhoneActy target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // findRequiredView throws if the id is missing under source, and the description string names
    // both the field and the method for that error.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a fast double tap
    // calls backKeyPress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backKeyPress();
      }
    });
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.finishLayout = Utils.findRequiredViewAsType(source, R.id.finishLayout, "field 'finishLayout'", LinearLayout.class);
    target.gonghuieditText = Utils.findRequiredViewAsType(source, R.id.gonghuieditText, "field 'gonghuieditText'", EditText.class);
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bgLayout, "field 'bgLayout'", RelativeLayout.class);
    target.lightImg = Utils.findRequiredViewAsType(source, R.id.lightImg, "field 'lightImg'", ImageView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoAuthenPhoneActy target = this.target;
    // A second call to unbind throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.editText = null;
    target.finishLayout = null;
    target.gonghuieditText = null;
    target.bgLayout = null;
    target.lightImg = null;
    target.contentLayout = null;

    // Detaches the back listener so the view no longer calls into the activity after unbinding.
    backImgView.setOnClickListener(null);
    backImgView = null;
  }
}
