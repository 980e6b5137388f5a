/*
 * Binds the views of the avatar-picking screen to fields of an AvatarActivity and routes clicks on
 * the back arrow, the camera row and the gallery row to its one OnclickListener method. The
 * constructor must run on the UI thread against a view tree that already holds every id, because
 * each lookup searches the given source view and fails when an id is absent. unbind undoes all of
 * this once, and a second call throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class AvatarActivity_ViewBinding implements Unbinder {
  private AvatarActivity target;

  /**
   * Kept apart from the activity's field so that unbind can still detach the listener after that
   * field has been nulled.
   */
  private View topBarBackImgView;

  private View cameraLayoutView;

  private View galleryLayoutView;

  @UiThread
  public AvatarActivity_ViewBinding(final AvatarActivity target, View source) {
    this.target = target;

    View view;
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // One lookup serves both the typed field and the click handler, and the description string
    // names both so that a missing id reports what needed it.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'OnclickListener'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    topBarBackImgView = view;
    // The anonymous listener captures target, so it holds on to the activity until unbind removes
    // it. The debouncing base class drops a rapid repeat click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnclickListener(v);
      }
    });
    target.toptopLayout = Utils.findRequiredViewAsType(source, R.id.toptopLayout, "field 'toptopLayout'", LinearLayout.class);
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cameraLayout, "field 'cameraLayout' and method 'OnclickListener'");
    target.cameraLayout = Utils.castView(view, R.id.cameraLayout, "field 'cameraLayout'", LinearLayout.class);
    cameraLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnclickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.galleryLayout, "field 'galleryLayout' and method 'OnclickListener'");
    target.galleryLayout = Utils.castView(view, R.id.galleryLayout, "field 'galleryLayout'", LinearLayout.class);
    galleryLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnclickListener(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AvatarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before anything else makes a repeated unbind fail at the check above
    // instead of clearing everything twice.
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.toptopLayout = null;
    target.avatarImg = null;
    target.cameraLayout = null;
    target.galleryLayout = null;

    // Detaching each listener releases the captured activity from views that may outlive it.
    topBarBackImgView.setOnClickListener(null);
    topBarBackImgView = null;
    cameraLayoutView.setOnClickListener(null);
    cameraLayoutView = null;
    galleryLayoutView.setOnClickListener(null);
    galleryLayoutView = null;
  }
}
