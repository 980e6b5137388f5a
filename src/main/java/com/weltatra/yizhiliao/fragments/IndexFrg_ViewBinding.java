/*
 * Wires IndexFrg's bound fields and click handling to a laid-out view tree. Each view is looked up
 * in source by id, and Utils fails when it is missing or of the wrong type. The five clickable
 * views each get a DebouncingOnClickListener that calls onSelect, and they are kept in fields so
 * unbind can detach those listeners. unbind nulls every field and listener, and it throws if run
 * twice.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class IndexFrg_ViewBinding implements Unbinder {
  private IndexFrg target;

  /**
   * This and the next four fields are kept only so unbind can remove the click listeners set on
   * them.
   */
  private View viewMessageLayout;

  private View viewTopBarBackImg;

  private View viewTxtOnline;

  private View viewTxtHost;

  private View viewTxtFollow;

  @UiThread
  public IndexFrg_ViewBinding(final IndexFrg target, View source) {
    this.target = target;

    View view;
    target.unReadLayout = Utils.findRequiredViewAsType(source, R.id.unReadLayout, "field 'unReadLayout'", FrameLayout.class);
    target.unreadView = Utils.findRequiredViewAsType(source, R.id.unreadView, "field 'unreadView'", TextView.class);
    // top_bar_backImg is both a field and a click source, so it is found once as a plain View,
    // cast for the field, then given the listener.
    view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'top_bar_backImg' and method 'onSelect'");
    target.top_bar_backImg = Utils.castView(view, R.id.top_bar_backImg, "field 'top_bar_backImg'", ImageView.class);
    viewTopBarBackImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    target.cursorLine = Utils.findRequiredView(source, R.id.cursorLine, "field 'cursorLine'");
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.index_frg, "field 'frameLayout'", FrameLayout.class);
    target.toptopLayout = Utils.findRequiredViewAsType(source, R.id.toptopLayout, "field 'toptopLayout'", RelativeLayout.class);
    // The three titles are bound here only for clicks; the titles array below looks them up again
    // by the same ids.
    view = Utils.findRequiredView(source, R.id.txt_online, "method 'onSelect'");
    viewTxtOnline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_host, "method 'onSelect'");
    viewTxtHost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.messageLayout, "method 'onSelect'");
    viewMessageLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_follow, "method 'onSelect'");
    viewTxtFollow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelect(v);
      }
    });
    // The array order online, host, follow matches the tab index that onSelect and switchTab use
    // for titles.
    target.titles = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.txt_online, "field 'titles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txt_host, "field 'titles'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.txt_follow, "field 'titles'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    IndexFrg target = this.target;
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unReadLayout = null;
    target.unreadView = null;
    target.top_bar_backImg = null;
    target.cursorLine = null;
    target.frameLayout = null;
    target.toptopLayout = null;
    target.titles = null;

    // Removing the listeners stops the released views from calling onSelect on the fragment.
    viewTopBarBackImg.setOnClickListener(null);
    viewTopBarBackImg = null;
    viewTxtOnline.setOnClickListener(null);
    viewTxtOnline = null;
    viewTxtHost.setOnClickListener(null);
    viewTxtHost = null;
    viewMessageLayout.setOnClickListener(null);
    viewMessageLayout = null;
    viewTxtFollow.setOnClickListener(null);
    viewTxtFollow = null;
  }
}
