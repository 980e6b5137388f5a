/*
 * Looks up the chat screen's views in a given root view, stores them into the package-visible
 * fields of a ChatActivity, and attaches debounced click listeners that route taps to the
 * activity's backPressEvent or btnClickListener. The constructor does every lookup and every
 * wiring step at once, so each listed id must exist in the layout, or the lookup throws before the
 * activity can use any field. Each clickable view is also kept in a private field so that unbind
 * can later detach its listener. unbind may run only once; afterwards the activity's view fields
 * are null and this object no longer refers to the activity.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class ChatActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and that null is how a second
     * unbind call is detected.
     */
    private ChatActivity target;

    /**
     * Clickable views are kept here only so unbind can clear their listeners. Views bound without
     * a click handler have no entry in this list.
     */
    private View viewTopBarBack;
    private View viewNickname;
    private View viewSendMessage;
    private View viewSendImg;
    private View viewVideoChat;
    private View viewGift;
    private View viewCharge;
    private View viewTopBarRight;
    private View viewSendVideo;
    private View viewUserImg;
    private View viewGiftBottom;
    private View viewSend;

    /**
     * Must run on the main thread after the layout has been inflated into source. The string given
     * with each lookup only names the field or method in the error raised when an id is missing.
     */
    @UiThread
    public ChatActivity_ViewBinding(final ChatActivity target, View source) {
        this.target = target;

        // Reused for each view that is both a field and a click target, so that one instance is
        // cast into the field, remembered for unbind and given a listener.
        View view;
        view = Utils.findRequiredView(source, R.id.top_bar_backImg, "field 'topBarBackImg' and method 'backPressEvent'");
        target.topBarBackImg = Utils.castView(view, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
        viewTopBarBack = view;
        // The debouncing listener ignores further clicks that arrive before the main loop
        // re-enables it, so a fast double tap on the back image calls backPressEvent once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backPressEvent();
            }
        });
        // Views with no click handler are found and cast in one step and are not remembered in a
        // private field.
        target.swipeTarget = Utils.findRequiredViewAsType(source, R.id.swipe_target, "field 'swipeTarget'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.txt_nickname, "field 'txt_nickname' and method 'btnClickListener'");
        target.txt_nickname = Utils.castView(view, R.id.txt_nickname, "field 'txt_nickname'", TextView.class);
        viewNickname = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is passed along, which is how one shared method receives taps
                // from eleven different views.
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_sendmessage, "field 'etSendmessage' and method 'btnClickListener'");
        // The message input is also bound to btnClickListener, so a tap on the text field reaches
        // the same handler as the buttons.
        target.etSendmessage = Utils.castView(view, R.id.et_sendmessage, "field 'etSendmessage'", EditText.class);
        viewSendMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_user, "field 'img_user' and method 'btnClickListener'");
        target.img_user = Utils.castView(view, R.id.img_user, "field 'img_user'", ImageView.class);
        viewUserImg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
        target.toolbox_pagers_face = Utils.findRequiredViewAsType(source, R.id.toolbox_pagers_face, "field 'toolbox_pagers_face'", ViewPager.class);
        target.face_dots_container = Utils.findRequiredViewAsType(source, R.id.face_dots_container, "field 'face_dots_container'", LinearLayout.class);
        target.banlanceTv = Utils.findRequiredViewAsType(source, R.id.banlanceTv, "field 'banlanceTv'", TextView.class);
        // The field giftChargeTv is bound to the layout id chargeTv. Because the two names differ,
        // renaming either side means changing this line.
        target.giftChargeTv = Utils.findRequiredViewAsType(source, R.id.chargeTv, "field 'giftChargeTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.giftbottomLayout, "field 'giftbottomLayout' and method 'btnClickListener'");
        target.giftbottomLayout = Utils.castView(view, R.id.giftbottomLayout, "field 'giftbottomLayout'", RelativeLayout.class);
        viewGiftBottom = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        target.giftWrapLayout = Utils.findRequiredViewAsType(source, R.id.giftWrapLayout, "field 'giftWrapLayout'", LinearLayout.class);
        // This view is bound only for its click. The activity has no field for it, so the only
        // reference to it is viewSendImg.
        view = Utils.findRequiredView(source, R.id.sendImgBtn, "method 'btnClickListener'");
        viewSendImg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sendBtn, "method 'btnClickListener'");
        viewSend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.videoChatBtn, "method 'btnClickListener'");
        viewVideoChat = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sendVideoBtn, "method 'btnClickListener'");
        viewSendVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.top_bar_rightImg, "method 'btnClickListener'");
        viewTopBarRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.giftBtn, "method 'btnClickListener'");
        viewGift = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.chargeBtn, "method 'btnClickListener'");
        viewCharge = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btnClickListener(v);
            }
        });
    }

    /**
     * Clears the activity's view fields, then removes every listener this object set, so the views
     * no longer hold the anonymous listeners that capture target. Reading target into a local
     * first lets the null check reject a second call with IllegalStateException before anything is
     * cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        ChatActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call fails at the check above.
        this.target = null;

        target.topBarBackImg = null;
        target.swipeTarget = null;
        target.txt_nickname = null;
        target.etSendmessage = null;
        target.img_user = null;
        target.swipyRefreshLayout = null;
        target.toolbox_pagers_face = null;
        target.face_dots_container = null;
        target.banlanceTv = null;
        target.giftChargeTv = null;
        target.giftbottomLayout = null;
        target.giftWrapLayout = null;


        // Listeners are detached as well as nulled, because each one captures target. The stored
        // views are still non-null here, since only this method clears them.
        viewTopBarBack.setOnClickListener(null);
        viewTopBarBack = null;
        viewNickname.setOnClickListener(null);
        viewNickname = null;
        viewSendMessage.setOnClickListener(null);
        viewSendMessage = null;
        viewUserImg.setOnClickListener(null);
        viewUserImg = null;
        viewGiftBottom.setOnClickListener(null);
        viewGiftBottom = null;
        viewSendImg.setOnClickListener(null);
        viewSendImg = null;
        viewSend.setOnClickListener(null);
        viewSend = null;
        viewVideoChat.setOnClickListener(null);
        viewVideoChat = null;
        viewSendVideo.setOnClickListener(null);
        viewSendVideo = null;
        viewTopBarRight.setOnClickListener(null);
        viewTopBarRight = null;
        viewGift.setOnClickListener(null);
        viewGift = null;
        viewCharge.setOnClickListener(null);
        viewCharge = null;
    }
}
