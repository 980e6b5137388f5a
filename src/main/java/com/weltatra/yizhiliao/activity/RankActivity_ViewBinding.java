/*
 * Butter Knife binding for RankActivity. The constructor finds the header avatar, header nickname,
 * list and back button in the source view, assigns the first three to the activity's fields, and
 * routes clicks on the avatar, nickname and back button to the activity's onClick. The clickable
 * views are also kept in this object's own fields so that unbind can detach their listeners.
 * unbind clears everything and throws if called a second time.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class RankActivity_ViewBinding implements Unbinder {
  private RankActivity target;

  private View viewImgNumberOne;

  private View viewTxtNickname;

  private View viewBtnBack;

  @UiThread
  public RankActivity_ViewBinding(final RankActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_number_one, "field 'img_number_one' and method 'onClick'");
    target.img_number_one = Utils.castView(view, R.id.img_number_one, "field 'img_number_one'", ImageView.class);
    viewImgNumberOne = view;
    // DebouncingOnClickListener ignores a click that arrives immediately after another, so a quick
    // double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_nickname, "field 'txt_nickname' and method 'onClick'");
    target.txt_nickname = Utils.castView(view, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
    viewTxtNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    // The back button has no field on the activity, so only its view is kept here for unbind, and
    // only its click listener is wired.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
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
    RankActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_number_one = null;
    target.txt_nickname = null;
    target.listview = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listeners that call target.onClick.
    viewImgNumberOne.setOnClickListener(null);
    viewImgNumberOne = null;
    viewTxtNickname.setOnClickListener(null);
    viewTxtNickname = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
