/*
 * Binds and releases the ringing screen's views. The constructor looks up each required view in
 * source by id, checks its type and stores it in the matching field of target. unbind nulls target
 * and every field the constructor set.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class RemoteVideoCallActy_ViewBinding implements Unbinder {
    private RemoteVideoCallActy target;

    @UiThread
    public RemoteVideoCallActy_ViewBinding(RemoteVideoCallActy target, View source) {
        this.target = target;

        // Each lookup fails if the layout lacks the id or the view has another type; the quoted
        // name is the field the failure is reported against.
        target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
        target.avatarimgBg = Utils.findRequiredViewAsType(source, R.id.avatarimgbg, "field 'avatarimgBg'", ImageView.class);
        target.priceTv = Utils.findRequiredViewAsType(source, R.id.priceTv , "field 'priceTv'", TextView.class);
        target.ly_diamond = Utils.findRequiredViewAsType(source, R.id.ly_diamond, "field 'ly_diamond'", LinearLayout.class);
        target.img_level = Utils.findRequiredViewAsType(source,R.id.img_level, "field 'img_level'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoteVideoCallActy target = this.target;
        // Nulling target marks the binding as used, so only the first unbind clears the fields and
        // a second one throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarImg = null;
        target.nameTv = null;
        target.avatarimgBg = null;
        target.priceTv = null;
        target.ly_diamond = null;
        target.img_level = null;
    }
}
