/*
 * Connects a SelfChildInfoFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in the fragment's fields. Every clickable row gets a debouncing
 * listener that forwards to the fragment's linearLayoutClickEvent, and the row is also kept in
 * this object so its listener can be removed later. unbind is the single teardown step: it clears
 * the fragment's fields and those listeners, and throws if it is called a second time.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class SelfChildInfoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  private SelfChildInfoFragment target;

  /**
   * Same view as target.AccountLayout, held here so unbind can still reach it after the fragment's
   * field is nulled; the other view fields below follow the same pattern.
   */
  private View viewAccountLayout;

  private View viewIncomeLayout;

  private View viewChargetLayout;

  private View viewInviteLayout;

  private View viewToInviteLayout;

  private View viewOnlineLayout;

  private View viewSetLayout;

  private View viewRankingList;

  @UiThread
  public SelfChildInfoFragment_ViewBinding(final SelfChildInfoFragment target, View source) {
    this.target = target;

    // A single local holds each clickable view between its lookup, its cast into the fragment
    // field and the attaching of its listener.
    View view;
    target.myAccountTv = Utils.findRequiredViewAsType(source, R.id.myAccountTv, "field 'myAccountTv'", TextView.class);
    // Looked up as a plain View first because the same object feeds both the typed field and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.AccountLayout, "field 'AccountLayout' and method 'linearLayoutClickEvent'");
    target.AccountLayout = Utils.castView(view, R.id.AccountLayout, "field 'AccountLayout'", LinearLayout.class);
    viewAccountLayout = view;
    // A debouncing listener drops further clicks until a re-enable posted to the main thread has
    // run, so a rapid double tap produces one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every row routes to this one handler, so the fragment must tell the rows apart by the
        // clicked view's id.
        target.linearLayoutClickEvent(v);
      }
    });
    target.myIncomeTv = Utils.findRequiredViewAsType(source, R.id.myIncomeTv, "field 'myIncomeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.incomeLayout, "field 'incomeLayout' and method 'linearLayoutClickEvent'");
    target.incomeLayout = Utils.castView(view, R.id.incomeLayout, "field 'incomeLayout'", LinearLayout.class);
    viewIncomeLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
    target.mychargeTv = Utils.findRequiredViewAsType(source, R.id.mychargeTv, "field 'mychargeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chargetLayout, "field 'chargetLayout' and method 'linearLayoutClickEvent'");
    target.chargetLayout = Utils.castView(view, R.id.chargetLayout, "field 'chargetLayout'", LinearLayout.class);
    viewChargetLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
    // Only the container is bound for the invite rows; no text view of their own is looked up
    // here.
    view = Utils.findRequiredView(source, R.id.inviteLayout, "field 'inviteLayout' and method 'linearLayoutClickEvent'");
    target.inviteLayout = Utils.castView(view, R.id.inviteLayout, "field 'inviteLayout'", LinearLayout.class);
    viewInviteLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.toInviteLayout, "field 'toInviteLayout' and method 'linearLayoutClickEvent'");
    target.toInviteLayout = Utils.castView(view, R.id.toInviteLayout, "field 'toInviteLayout'", LinearLayout.class);
    viewToInviteLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
    target.onlineTv = Utils.findRequiredViewAsType(source, R.id.onlineTv, "field 'onlineTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.onlineLayout, "field 'onlineLayout' and method 'linearLayoutClickEvent'");
    target.onlineLayout = Utils.castView(view, R.id.onlineLayout, "field 'onlineLayout'", LinearLayout.class);
    viewOnlineLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setLayout, "field 'setLayout' and method 'linearLayoutClickEvent'");
    target.setLayout = Utils.castView(view, R.id.setLayout, "field 'setLayout'", LinearLayout.class);
    viewSetLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
    // These three views are bound without listeners, so unbind only nulls them and keeps no extra
    // reference.
    target.wholeLayout = Utils.findRequiredViewAsType(source, R.id.wholeLayout, "field 'wholeLayout'", ScrollView.class);
    target.toInviteLine = Utils.findRequiredView(source, R.id.toInviteLine, "field 'toInviteLine'");
    target.zhuboLayout = Utils.findRequiredViewAsType(source, R.id.zhuboLayout, "field 'zhuboLayout'", CardView.class);
    // The ranking row uses a snake_case id and field name, and its listener reference is kept in
    // viewRankingList.
    view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'linearLayoutClickEvent'");
    target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    viewRankingList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.linearLayoutClickEvent(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fragment's fields can still be cleared after this.target is nulled.
    SelfChildInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment no longer points at any view of the layout it was bound to.
    target.myAccountTv = null;
    target.AccountLayout = null;
    target.myIncomeTv = null;
    target.incomeLayout = null;
    target.mychargeTv = null;
    target.chargetLayout = null;
    target.inviteLayout = null;
    target.toInviteLayout = null;
    target.onlineTv = null;
    target.onlineLayout = null;
    target.setLayout = null;
    target.wholeLayout = null;
    target.toInviteLine = null;
    target.zhuboLayout = null;
    target.view_ranking_list = null;

    // Each listener captures target, so detaching it stops the views from keeping the fragment
    // reachable.
    viewAccountLayout.setOnClickListener(null);
    viewAccountLayout = null;
    viewIncomeLayout.setOnClickListener(null);
    viewIncomeLayout = null;
    viewChargetLayout.setOnClickListener(null);
    viewChargetLayout = null;
    viewInviteLayout.setOnClickListener(null);
    viewInviteLayout = null;
    viewToInviteLayout.setOnClickListener(null);
    viewToInviteLayout = null;
    viewOnlineLayout.setOnClickListener(null);
    viewOnlineLayout = null;
    viewSetLayout.setOnClickListener(null);
    viewSetLayout = null;
    viewRankingList.setOnClickListener(null);
    viewRankingList = null;
  }
}
