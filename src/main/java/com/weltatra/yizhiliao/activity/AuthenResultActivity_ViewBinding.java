/*
 * Binds AuthenResultActivity's views by id and connects the back image and the re-authentication
 * row to the activity's click methods through debouncing listeners. The two clickable views are
 * kept in fields so that unbind can remove their listeners after clearing the activity's view
 * fields. unbind throws IllegalStateException on a second call.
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

public class AuthenResultActivity_ViewBinding implements Unbinder {
  private AuthenResultActivity target;

  private View backImgView;

  private View reAuthenView;

  @UiThread
  public AuthenResultActivity_ViewBinding(final AuthenResultActivity target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // Found once as a plain View because it serves both the field and the click handler; castView
    // then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backImageOnClickListener'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backImageOnClickListener();
      }
    });
    target.authenImage = Utils.findRequiredViewAsType(source, R.id.authenImage, "field 'authenImage'", ImageView.class);
    target.authenTv = Utils.findRequiredViewAsType(source, R.id.authenTv, "field 'authenTv'", TextView.class);
    target.authenDescTv = Utils.findRequiredViewAsType(source, R.id.authenDescTv, "field 'authenDescTv'", TextView.class);
    // The re-authentication row is handled the same way: it is cast to LinearLayout for the field,
    // and its clicks go to authVideoAgain.
    view = Utils.findRequiredView(source, R.id.reAuthenLayout, "field 'reAuthenLayout' and method 'authVideoAgain'");
    target.reAuthenLayout = Utils.castView(view, R.id.reAuthenLayout, "field 'reAuthenLayout'", LinearLayout.class);
    reAuthenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.authVideoAgain();
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", ImageView.class);
    target.playVideoLayout = Utils.findRequiredViewAsType(source, R.id.playVideoLayout, "field 'playVideoLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthenResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind hits the null check above and
    // throws.
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.authenImage = null;
    target.authenTv = null;
    target.authenDescTv = null;
    target.reAuthenLayout = null;
    target.videoView = null;
    target.playVideoLayout = null;

    // Detaching the listeners stops the anonymous listeners, which hold the final target, from
    // keeping the activity reachable through its views.
    backImgView.setOnClickListener(null);
    backImgView = null;
    reAuthenView.setOnClickListener(null);
    reAuthenView = null;
  }
}
