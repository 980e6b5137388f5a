/*
 * Assigns the nine view fields of MemberChildInfoFragm from an inflated view and clears them
 * again. The constructor looks up each id in source and stores the typed view on the target;
 * unbind drops the target reference and then nulls every field, so a second unbind fails.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class MemberChildInfoFragm_ViewBinding implements Unbinder {
  private MemberChildInfoFragm target;

  @UiThread
  public MemberChildInfoFragm_ViewBinding(MemberChildInfoFragm target, View source) {
    this.target = target;

    target.activityTimeTv = Utils.findRequiredViewAsType(source, R.id.activityTimeTv, "field 'activityTimeTv'", TextView.class);
    target.inviteLayout = Utils.findRequiredViewAsType(source, R.id.inviteLayout, "field 'inviteLayout'", LinearLayout.class);
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.locationTv, "field 'locationTv'", TextView.class);
    target.toInviteLayout = Utils.findRequiredViewAsType(source, R.id.toInviteLayout, "field 'toInviteLayout'", LinearLayout.class);
    target.hangyeTv = Utils.findRequiredViewAsType(source, R.id.hangyeTv, "field 'hangyeTv'", TextView.class);
    target.onlineLayout = Utils.findRequiredViewAsType(source, R.id.onlineLayout, "field 'onlineLayout'", LinearLayout.class);
    target.onlineTv = Utils.findRequiredViewAsType(source, R.id.onlineTv, "field 'onlineTv'", TextView.class);
    target.introduceTv = Utils.findRequiredViewAsType(source, R.id.introduceTv, "field 'introduceTv'", TextView.class);
    target.ar_addTv = Utils.findRequiredViewAsType(source, R.id.ar_addTv, "field 'ar_addTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberChildInfoFragm target = this.target;
    // A second unbind is rejected because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the fragment reachable for the nulling below after the field is
    // cleared.
    this.target = null;

    // After this point, any call that reaches showBroadcaster would dereference null fields until
    // the view is bound again.
    target.activityTimeTv = null;
    target.inviteLayout = null;
    target.locationTv = null;
    target.toInviteLayout = null;
    target.hangyeTv = null;
    target.onlineLayout = null;
    target.onlineTv = null;
    target.introduceTv = null;
    target.ar_addTv = null;
  }
}
