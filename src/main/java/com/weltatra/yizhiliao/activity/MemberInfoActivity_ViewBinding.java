/*
 * Looks up the member-info screen's views in an inflated root view and stores them in the
 * activity's fields. It also gives nine of those views click listeners that all forward to the
 * activity's single onClick(View). Each required lookup throws if its id is missing from the root
 * view or if the view has the wrong type, so the constructor needs the full layout already in
 * place. unbind reverses the work once: it clears the fields and listeners, and any later call
 * throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class MemberInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here is how a second unbind call is detected.
   */
  private MemberInfoActivity target;

  /**
   * Each of these holds a view that received a click listener, so unbind can detach it; the back
   * and follow views are kept only here, with no matching field on the activity.
   */
  private View messageLayoutView;
  private View videoChatLayoutView;
  private View text1View;
  private View text2View;
  private View favourBtnView;
  private View topRightImgView;
  private View rankingListView;
  private View backView;
  private View followLayoutView;

  @UiThread
  public MemberInfoActivity_ViewBinding(final MemberInfoActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method being bound and appears in the exception
    // message if the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.message_layout, "field 'messageLayout' and method 'onClick'");
    // castView checks the found view against LinearLayout and throws with the field description if
    // it is some other type.
    target.messageLayout = Utils.castView(view, R.id.message_layout, "field 'messageLayout'", LinearLayout.class);
    messageLayoutView = view;
    // Every listener calls the same target.onClick(v), so the activity tells the clicks apart by
    // the id of v; the debouncing base class drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoChat_layout, "field 'mVideoChatLayout' and method 'onClick'");
    target.mVideoChatLayout = Utils.castView(view, R.id.videoChat_layout, "field 'mVideoChatLayout'", LinearLayout.class);
    videoChatLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'photoViewPager'", ViewPager.class);
    target.txt_nickname = Utils.findRequiredViewAsType(source, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
    target.sexTv = Utils.findRequiredViewAsType(source, R.id.sexTv, "field 'sexTv'", TextView.class);
    target.xingzuoTv = Utils.findRequiredViewAsType(source, R.id.xingzuoTv, "field 'xingzuoTv'", TextView.class);
    target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'priceDescTv'", TextView.class);
    target.indicators = Utils.findRequiredViewAsType(source, R.id.indicators, "field 'indicators'", LinearLayout.class);
    target.img_user = Utils.findRequiredViewAsType(source, R.id.img_user, "field 'img_user'", ImageView.class);
    // No type argument is given, so cursorLine is bound as a plain View without a cast check.
    target.cursorLine = Utils.findRequiredView(source, R.id.cursorLine, "field 'cursorLine'");
    view = Utils.findRequiredView(source, R.id.text1, "field 'text1' and method 'onClick'");
    target.text1 = Utils.castView(view, R.id.text1, "field 'text1'", TextView.class);
    text1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text2, "field 'text2' and method 'onClick'");
    target.text2 = Utils.castView(view, R.id.text2, "field 'text2'", TextView.class);
    text2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    target.tabChildLayout = Utils.findRequiredViewAsType(source, R.id.tabChildLayout, "field 'tabChildLayout'", RelativeLayout.class);
    target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.fragmentviewPager, "field 'fragmentviewPager'", ViewPager.class);
    // The field mFavourBtn is bound to the view with id zanCountTv, so code handling that id in
    // onClick refers to this button.
    view = Utils.findRequiredView(source, R.id.zanCountTv, "field 'mFavourBtn' and method 'onClick'");
    target.mFavourBtn = Utils.castView(view, R.id.zanCountTv, "field 'mFavourBtn'", TextView.class);
    favourBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "field 'topRightImg' and method 'onClick'");
    target.topRightImg = Utils.castView(view, R.id.top_bar_rightImg, "field 'topRightImg'", ImageView.class);
    topRightImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottomLayout, "field 'bottomLayout'", LinearLayout.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.toptitleayout, "field 'topbarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
    target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    rankingListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.img_follow = Utils.findRequiredViewAsType(source, R.id.img_follow, "field 'img_follow'", ImageView.class);
    target.txt_follows = Utils.findRequiredViewAsType(source, R.id.txt_follows, "field 'txt_follows'", TextView.class);
    // Only a click handler is bound for this id; the activity gets no field for the back image.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.follow_layout, "method 'onClick'");
    followLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Looks up text1 and text2 a second time, so titles[0] and titles[1] are the same views as
    // target.text1 and target.text2, in that order.
    target.titles = Utils.arrayOf(Utils.findRequiredViewAsType(source, R.id.text1, "field 'titles'", TextView.class), Utils.findRequiredViewAsType(source, R.id.text2, "field 'titles'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets this.target be cleared at once, so a repeated unbind fails on the null
    // check instead of touching the fields again.
    MemberInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageLayout = null;
    target.mVideoChatLayout = null;
    target.photoViewPager = null;
    target.txt_nickname = null;
    target.memeTv = null;
    target.sexTv = null;
    target.xingzuoTv = null;
    target.priceDescTv = null;
    target.indicators = null;
    target.img_user = null;
    target.cursorLine = null;
    target.text1 = null;
    target.text2 = null;
    target.titleLayout = null;
    target.tabChildLayout = null;
    target.fragmentviewPager = null;
    target.mFavourBtn = null;
    target.topRightImg = null;
    target.bottomLayout = null;
    target.topbarLayout = null;
    target.view_ranking_list = null;
    target.img_follow = null;
    target.txt_follows = null;
    target.titles = null;

    // Each anonymous listener holds the final target, so removing the listeners drops the views'
    // references to the activity along with the cleared fields.
    messageLayoutView.setOnClickListener(null);
    messageLayoutView = null;
    videoChatLayoutView.setOnClickListener(null);
    videoChatLayoutView = null;
    text1View.setOnClickListener(null);
    text1View = null;
    text2View.setOnClickListener(null);
    text2View = null;
    favourBtnView.setOnClickListener(null);
    favourBtnView = null;
    topRightImgView.setOnClickListener(null);
    topRightImgView = null;
    rankingListView.setOnClickListener(null);
    rankingListView = null;
    backView.setOnClickListener(null);
    backView = null;
    followLayoutView.setOnClickListener(null);
    followLayoutView = null;
  }
}
