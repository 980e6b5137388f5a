/*
 * Binds the VIP account screen's views into AccountVipActivity's fields, wires three click
 * handlers, and releases everything again. The constructor looks up every view in the source
 * hierarchy by id and fails if any is absent or of the wrong type. It also keeps the back image
 * and the two side buttons so that unbind can detach their listeners later. unbind is meant to run
 * once after construction: it nulls the activity's view fields and the listener holders, and a
 * second call throws IllegalStateException.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class AccountVipActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields get filled; it is set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private AccountVipActivity target;

  /**
   * Kept only so unbind can remove the click listener from the back image; the two button holders
   * below serve the same purpose.
   */
  private View backImgView;

  private View leftButtonView;

  private View rightButtonView;

  @UiThread
  public AccountVipActivity_ViewBinding(final AccountVipActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws IllegalStateException naming the field when the id is
    // missing from source or the view is not the requested class, so a layout change surfaces here
    // at bind time.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.txt_idr = Utils.findRequiredViewAsType(source, R.id.txt_idr, "field 'txt_idr'", TextView.class);
    target.txt_price = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txt_price'", TextView.class);
    target.txt_discount = Utils.findRequiredViewAsType(source, R.id.txt_discount, "field 'txt_discount'", TextView.class);
    target.txt_discount_value = Utils.findRequiredViewAsType(source, R.id.txt_discount_value, "field 'txt_discount_value'", TextView.class);
    target.txt_vipcount = Utils.findRequiredViewAsType(source, R.id.txt_vipcount, "field 'txt_vipcount'", TextView.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbarLayout, "field 'topbarLayout'", RelativeLayout.class);
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    // The back image both fills a field and gets a click handler, so it is found once as a plain
    // View, then cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backKeyPress'");
    target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    backImgView = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a fast double tap calls backKeyPress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backKeyPress();
      }
    });
    target.btn_subscribe = Utils.findRequiredViewAsType(source, R.id.btn_subscribe, "field 'btn_subscribe'", CardView.class);
    target.txt_diamond = Utils.findRequiredViewAsType(source, R.id.txt_diamond, "field 'txt_diamond'", TextView.class);
    // The left and right buttons have no field; both route to the same next(View), which receives
    // the clicked view and so can tell the two apart by its id.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'next'");
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'next'");
    rightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
    // Array order follows the listed ids, so ly_vip[0] is R.id.ly_vip_bs and ly_vip[4] is
    // R.id.ly_vip_video; txt_vip below has four entries with no video element, so index 4 exists
    // in ly_vip and img_vip but not in txt_vip.
    target.ly_vip = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.ly_vip_bs, "field 'ly_vip'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ly_vip_msg, "field 'ly_vip'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ly_vip_pic, "field 'ly_vip'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ly_vip_zs, "field 'ly_vip'", LinearLayout.class), 
        Utils.findRequiredViewAsType(source, R.id.ly_vip_video, "field 'ly_vip'", LinearLayout.class));
    target.txt_vip = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.txt_vip_bs, "field 'txt_vip'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txt_vip_msg, "field 'txt_vip'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txt_vip_pic, "field 'txt_vip'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txt_vip_zs, "field 'txt_vip'", TextView.class));
    target.img_vip = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.img_vip_bs, "field 'img_vip'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.img_vip_msg, "field 'img_vip'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.img_vip_pic, "field 'img_vip'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.img_vip_zs, "field 'img_vip'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.img_vip_video, "field 'img_vip'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountVipActivity target = this.target;
    // Reading target into a local and clearing the field first makes a second unbind throw instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.txt_idr = null;
    target.txt_price = null;
    target.txt_discount = null;
    target.txt_discount_value = null;
    target.txt_vipcount = null;
    target.topbarLayout = null;
    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.btn_subscribe = null;
    target.txt_diamond = null;
    target.ly_vip = null;
    target.txt_vip = null;
    target.img_vip = null;

    // Each holder is non-null here because the constructor set all three before returning;
    // removing the listeners stops them from calling into the released activity.
    backImgView.setOnClickListener(null);
    backImgView = null;
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
