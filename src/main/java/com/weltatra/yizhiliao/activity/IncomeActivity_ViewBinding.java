/*
 * Connects IncomeActivity's annotated fields to the views under a given root. The constructor
 * looks up each id in source and stores the typed view in the matching field of target. unbind
 * later sets those fields back to null. target is held only between these two calls, so unbind
 * works once per construction.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class IncomeActivity_ViewBinding implements Unbinder {
  private IncomeActivity target;

  @UiThread
  public IncomeActivity_ViewBinding(IncomeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field when the id is missing or
    // the view has another type. A layout change therefore shows up at bind time rather than as a
    // later null.
    target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
    target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
    target.callIncomeTv = Utils.findRequiredViewAsType(source, R.id.callIncomeTv, "field 'callIncomeTv'", TextView.class);
    target.giftIncomeTv = Utils.findRequiredViewAsType(source, R.id.giftIncomeTv, "field 'giftIncomeTv'", TextView.class);
    target.totalTv = Utils.findRequiredViewAsType(source, R.id.totalTv, "field 'totalTv'", TextView.class);
    target.takeOutTotalTv = Utils.findRequiredViewAsType(source, R.id.takeOutTotalTv, "field 'takeOutTotalTv'", TextView.class);
    target.shareTv = Utils.findRequiredViewAsType(source, R.id.shareTv, "field 'shareTv'", TextView.class);
    target.chargeIncomeTv = Utils.findRequiredViewAsType(source, R.id.chargeIncomeTv, "field 'chargeIncomeTv'", TextView.class);
    target.chargeIncomeLayout = Utils.findRequiredViewAsType(source, R.id.chargeIncomeLayout, "field 'chargeIncomeLayout'", LinearLayout.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbarLayout, "field 'topbarLayout'", RelativeLayout.class);
    target.ly_month = Utils.findRequiredViewAsType(source, R.id.ly_month, "field 'ly_month'", CardView.class);
    // Both lookups are packed into one array in annotation order, so txt_month[0] is txt_cmonth
    // and txt_month[1] is txt_umonth.
    target.txt_month = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.txt_cmonth, "field 'txt_month'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txt_umonth, "field 'txt_month'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomeActivity target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so after this call the binding keeps no reference to
    // the activity.
    this.target = null;

    target.topBarTitleTv = null;
    target.topBarBackImg = null;
    target.callIncomeTv = null;
    target.giftIncomeTv = null;
    target.totalTv = null;
    target.takeOutTotalTv = null;
    target.shareTv = null;
    target.chargeIncomeTv = null;
    target.chargeIncomeLayout = null;
    target.topbarLayout = null;
    target.ly_month = null;
    target.txt_month = null;
  }
}
