/*
 * Wires the views of a VideoViewPlayActivity layout into that activity's fields and routes clicks
 * on eight views to its single onClick method. The constructor looks up each id in the given
 * source view, casts it to the expected widget type and assigns it to the target. For clickable
 * ids it also installs a debouncing listener and keeps that view in a private field. unbind
 * reverses this once: it clears the target's fields, detaches the eight listeners and drops the
 * stored views, and a second call throws.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.pili.pldroid.player.widget.PLVideoView;

public class VideoViewPlayActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private VideoViewPlayActivity target;

  /**
   * Each of the view fields below holds a view that got a click listener, so unbind can remove
   * that listener later, even where the activity has no field for the view.
   */
  private View viewBtnClose;

  private View viewAvatarImg;

  private View viewImgLike;

  private View viewRankingList;

  private View viewBtnReplay;

  private View viewBtnCall;

  private View viewVideoChatLayout;

  private View viewMessageLayout;

  /**
   * Must run on the UI thread; source is the root to search. An id missing from it, or a view of
   * the wrong widget class, makes the lookup fail with the quoted description, so every id here
   * must exist in the inflated layout.
   */
  @UiThread
  public VideoViewPlayActivity_ViewBinding(VideoViewPlayActivity target, View source) {
    this.target = target;

    View view;
    // Clickable views are found as a plain View first, so the same reference serves both the typed
    // field assignment and the listener setup.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onClick'");
    target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", ImageView.class);
    viewBtnClose = view;
    // The debouncing listener drops clicks that arrive in quick succession and forwards the rest
    // to target.onClick, which must tell the views apart by their id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without click handling are found and cast in one step.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", PLVideoView.class);
    target.progressbar_degree = Utils.findRequiredViewAsType(source, R.id.progressbar_degree, "field 'progressbar_degree'", ProgressBar.class);
    target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", RelativeLayout.class);
    target.img_bg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'img_bg'", ImageView.class);
    target.play_finish = Utils.findRequiredViewAsType(source, R.id.play_finish, "field 'play_finish'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.avatarImg, "field 'avatarImg' and method 'onClick'");
    target.avatarImg = Utils.castView(view, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
    viewAvatarImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.view_info = Utils.findRequiredViewAsType(source, R.id.view_info, "field 'view_info'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_like, "field 'img_like' and method 'onClick'");
    target.img_like = Utils.castView(view, R.id.img_like, "field 'img_like'", ImageView.class);
    viewImgLike = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.txt_like = Utils.findRequiredViewAsType(source, R.id.txt_like, "field 'txt_like'", TextView.class);
    target.memberNameTv = Utils.findRequiredViewAsType(source, R.id.memberNameTv, "field 'memberNameTv'", TextView.class);
    target.view_online = Utils.findRequiredViewAsType(source, R.id.view_online, "field 'view_online'", TextView.class);
    target.view_offline = Utils.findRequiredViewAsType(source, R.id.view_offline, "field 'view_offline'", TextView.class);
    target.view_busy = Utils.findRequiredViewAsType(source, R.id.view_busy, "field 'view_busy'", TextView.class);
    target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'priceDescTv'", TextView.class);
    target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
    target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
    viewRankingList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ly_rank = Utils.findRequiredViewAsType(source, R.id.ly_rank, "field 'ly_rank'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_replay, "field 'btn_replay' and method 'onClick'");
    target.btn_replay = Utils.castView(view, R.id.btn_replay, "field 'btn_replay'", LinearLayout.class);
    viewBtnReplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.pb_load = Utils.findRequiredViewAsType(source, R.id.pb_load, "field 'pb_load'", ProgressBar.class);
    // btn_call, videoChat_layout and message_layout have no activity field; only their listeners
    // are set, and the views are kept here solely so unbind can detach them.
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClick'");
    viewBtnCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoChat_layout, "method 'onClick'");
    viewVideoChatLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_layout, "method 'onClick'");
    viewMessageLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Must be called at most once; afterwards the activity's bound fields are all null and none of
   * the eight views call back into it.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoViewPlayActivity target = this.target;
    // Target is read and cleared before anything else, so a second call fails here instead of
    // calling methods on view fields the first call already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_close = null;
    target.videoView = null;
    target.progressbar_degree = null;
    target.ly_loding = null;
    target.img_bg = null;
    target.play_finish = null;
    target.avatarImg = null;
    target.view_info = null;
    target.img_like = null;
    target.txt_like = null;
    target.memberNameTv = null;
    target.view_online = null;
    target.view_offline = null;
    target.view_busy = null;
    target.priceDescTv = null;
    target.memeTv = null;
    target.view_ranking_list = null;
    target.ly_rank = null;
    target.btn_replay = null;
    target.pb_load = null;

    // Listeners are detached before the references are dropped, so the views no longer hold
    // anonymous listeners that point back to the activity.
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewAvatarImg.setOnClickListener(null);
    viewAvatarImg = null;
    viewImgLike.setOnClickListener(null);
    viewImgLike = null;
    viewRankingList.setOnClickListener(null);
    viewRankingList = null;
    viewBtnReplay.setOnClickListener(null);
    viewBtnReplay = null;
    viewBtnCall.setOnClickListener(null);
    viewBtnCall = null;
    viewVideoChatLayout.setOnClickListener(null);
    viewVideoChatLayout = null;
    viewMessageLayout.setOnClickListener(null);
    viewMessageLayout = null;
  }
}
