/*
 * Looks up nineteen views of the video chat layout by id and stores each one in a field of the
 * activity. Its unbind sets every one of those fields back to null. A lookup fails during
 * construction if the id is not in the view tree or the view is not of the requested class, and
 * the error names the quoted field. Subclass bindings call this constructor first and call unbind
 * through super last, as the CallSuper mark requires.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class VideoChatBaseActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. Unbind uses null here to mark the bindings as cleared.
   */
  private VideoChatBaseActivity activity;

  @UiThread
  public VideoChatBaseActivity_ViewBinding(VideoChatBaseActivity activity, View source) {
    this.activity = activity;

    // The remote video container fills bigContainer and the local one fills smallContainer. In the
    // anchor binding, that same local container also carries a click listener.
    activity.bigContainer = Utils.findRequiredViewAsType(source, R.id.remote_video_view_container, "field 'bigContainer'", FrameLayout.class);
    activity.smallContainer = Utils.findRequiredViewAsType(source, R.id.local_video_view_container, "field 'smallContainer'", FrameLayout.class);
    activity.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    activity.timeTv = Utils.findRequiredViewAsType(source, R.id.timeTv, "field 'timeTv'", TextView.class);
    activity.llgiftcontent = Utils.findRequiredViewAsType(source, R.id.llgiftcontent, "field 'llgiftcontent'", LinearLayout.class);
    activity.giftWholeLayout = Utils.findRequiredViewAsType(source, R.id.giftWholeLayout, "field 'giftWholeLayout'", LinearLayout.class);
    // Field names and ids differ here: balanceTv is the accountTv view, claatimeTv is ResttimeTv,
    // and further down giftChargeTv is chargeTv. Renaming an id therefore means changing these
    // lines, not the field.
    activity.balanceTv = Utils.findRequiredViewAsType(source, R.id.accountTv, "field 'balanceTv'", TextView.class);
    activity.claatimeTv = Utils.findRequiredViewAsType(source, R.id.ResttimeTv, "field 'claatimeTv'", TextView.class);
    activity.warnTv = Utils.findRequiredViewAsType(source, R.id.warnTv, "field 'warnTv'", TextView.class);
    activity.mohuImg = Utils.findRequiredViewAsType(source, R.id.mohuImg, "field 'mohuImg'", ImageView.class);
    activity.chargeLayout = Utils.findRequiredViewAsType(source, R.id.chargeLayout, "field 'chargeLayout'", LinearLayout.class);
    // The anchor binding also puts a click listener on this same switchImg view.
    activity.switchImg = Utils.findRequiredViewAsType(source, R.id.switchImg, "field 'switchImg'", ImageView.class);
    activity.jingbiLayout = Utils.findRequiredViewAsType(source, R.id.jingbiLayout, "field 'jingbiLayout'", LinearLayout.class);
    activity.jingbiTv = Utils.findRequiredViewAsType(source, R.id.jingbiTv, "field 'jingbiTv'", TextView.class);
    activity.giftbottomLayout = Utils.findRequiredViewAsType(source, R.id.giftbottomLayout, "field 'giftbottomLayout'", RelativeLayout.class);
    activity.toolbox_pagers_face = Utils.findRequiredViewAsType(source, R.id.toolbox_pagers_face, "field 'toolbox_pagers_face'", ViewPager.class);
    activity.face_dots_container = Utils.findRequiredViewAsType(source, R.id.face_dots_container, "field 'face_dots_container'", LinearLayout.class);
    activity.banlanceTv = Utils.findRequiredViewAsType(source, R.id.banlanceTv, "field 'banlanceTv'", TextView.class);
    activity.giftChargeTv = Utils.findRequiredViewAsType(source, R.id.chargeTv, "field 'giftChargeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoChatBaseActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so a repeated call throws rather than nulling
    // fields of an activity that has been released.
    activity = null;

    // Unlike the anchor binding, this class attaches no listeners, so only fields are released
    // here.
    target.bigContainer = null;
    target.smallContainer = null;
    target.nameTv = null;
    target.timeTv = null;
    target.llgiftcontent = null;
    target.giftWholeLayout = null;
    target.balanceTv = null;
    target.claatimeTv = null;
    target.warnTv = null;
    target.mohuImg = null;
    target.chargeLayout = null;
    target.switchImg = null;
    target.jingbiLayout = null;
    target.jingbiTv = null;
    target.giftbottomLayout = null;
    target.toolbox_pagers_face = null;
    target.face_dots_container = null;
    target.banlanceTv = null;
    target.giftChargeTv = null;
  }
}
