/*
 * Binds the twelve views of the call-end screen to fields of CallingEnd and sends clicks on the
 * finish button to its onClick method. Construction must run on the UI thread against an inflated
 * layout that holds every id. unbind clears the twelve fields and the listener once, and it throws
 * if called again.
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

public class CallingEnd_ViewBinding implements Unbinder {
  private CallingEnd target;

  /**
   * Held only so that unbind can remove the listener; the button has no field on the activity.
   */
  private View btnFinishView;

  @UiThread
  public CallingEnd_ViewBinding(final CallingEnd target, View source) {
    this.target = target;

    View view;
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    target.avatarimgbg = Utils.findRequiredViewAsType(source, R.id.avatarimgbg, "field 'avatarimgbg'", ImageView.class);
    target.ly_user = Utils.findRequiredViewAsType(source, R.id.ly_user, "field 'ly_user'", LinearLayout.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.tv_calltime = Utils.findRequiredViewAsType(source, R.id.tv_calltime, "field 'tv_calltime'", TextView.class);
    target.ly_candy = Utils.findRequiredViewAsType(source, R.id.ly_candy, "field 'ly_candy'", LinearLayout.class);
    target.ly_diamond = Utils.findRequiredViewAsType(source, R.id.ly_diamond, "field 'ly_diamond'", LinearLayout.class);
    target.tv_diamond = Utils.findRequiredViewAsType(source, R.id.tv_diamond, "field 'tv_diamond'", TextView.class);
    target.tv_callcandy = Utils.findRequiredViewAsType(source, R.id.tv_callcandy, "field 'tv_callcandy'", TextView.class);
    target.tv_giftcandy = Utils.findRequiredViewAsType(source, R.id.tv_giftcandy, "field 'tv_giftcandy'", TextView.class);
    target.tv_acount = Utils.findRequiredViewAsType(source, R.id.tv_acount, "field 'tv_acount'", TextView.class);
    target.img_acount = Utils.findRequiredViewAsType(source, R.id.img_acount, "field 'img_acount'", ImageView.class);
    // Looked up without a typed cast, because only its click is used.
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
    btnFinishView = view;
    // The listener passes the clicked view on, and onClick checks that view's id before finishing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallingEnd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference before clearing makes a second unbind throw instead of repeating the
    // work.
    this.target = null;

    target.avatarImg = null;
    target.avatarimgbg = null;
    target.ly_user = null;
    target.tv_name = null;
    target.tv_calltime = null;
    target.ly_candy = null;
    target.ly_diamond = null;
    target.tv_diamond = null;
    target.tv_callcandy = null;
    target.tv_giftcandy = null;
    target.tv_acount = null;
    target.img_acount = null;

    // Removing the listener drops the activity reference that the button's anonymous listener
    // captured.
    btnFinishView.setOnClickListener(null);
    btnFinishView = null;
  }
}
