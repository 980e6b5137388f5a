/*
 * Connects SelfNewFragment's view fields to views found by id under a layout root, and sends
 * clicks on six of those views to the fragment's single onClick method. The constructor looks up
 * each view, casts it to its declared widget type and assigns it to the fragment. For each
 * clickable view it also keeps the view in a private field, so unbind can detach the listener
 * later. unbind clears every fragment field and listener. It may run only once per binding,
 * because a second call finds target null and throws.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

/**
 * Implements Butterknife's Unbinder so the fragment can release its eighteen bound views through
 * one unbind call.
 */
public class SelfNewFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields this binding sets. It is null after unbind, and that is how a repeated
     * unbind is detected.
     */
    private SelfNewFragment target;

    /**
     * These six clickable views are kept here only so unbind can remove their listeners after the
     * fragment's own fields have been cleared.
     */
    private View avatarView;
    private View tabVideoView;
    private View tabPicView;
    private View tabInfoView;
    private View serviceView;
    private View editView;

    /**
     * Must run on the UI thread. Every lookup is required, so the layout under source must contain
     * all eighteen ids. A missing id makes the lookup fail with the description string that names
     * the field.
     */
    @UiThread
    public SelfNewFragment_ViewBinding(final SelfNewFragment target, View source) {
        this.target = target;

        View view;
        // Uses findRequiredView and then castView, rather than the one-step
        // findRequiredViewAsType, because the untyped View is also needed for the listener and for
        // avatarView.
        view = Utils.findRequiredView(source, R.id.avatarImg, "field 'avatarImg' and method 'onClick'");
        target.avatarImg = Utils.castView(view, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
        avatarView = view;
        // All six listeners forward to the same target.onClick, which gets the clicked View to
        // tell them apart. The debouncing base class drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Fields without a click handler are found and cast in a single call.
        target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
        target.memeIDTv = Utils.findRequiredViewAsType(source, R.id.memeIDTv, "field 'memeIDTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tabVideoLayout, "field 'tabVideoLayout' and method 'onClick'");
        target.tabVideoLayout = Utils.castView(view, R.id.tabVideoLayout, "field 'tabVideoLayout'", LinearLayout.class);
        tabVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabPicLayout, "field 'tabPicLayout' and method 'onClick'");
        target.tabPicLayout = Utils.castView(view, R.id.tabPicLayout, "field 'tabPicLayout'", LinearLayout.class);
        tabPicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabInfoLayout, "field 'tabInfoLayout' and method 'onClick'");
        target.tabInfoLayout = Utils.castView(view, R.id.tabInfoLayout, "field 'tabInfoLayout'", LinearLayout.class);
        tabInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.cursorImg = Utils.findRequiredViewAsType(source, R.id.cursorImg, "field 'cursorImg'", ImageView.class);
        target.cursorLayout = Utils.findRequiredViewAsType(source, R.id.cursorLayout, "field 'cursorLayout'", LinearLayout.class);
        target.fragmentviewPager = Utils.findRequiredViewAsType(source, R.id.fragmentviewPager, "field 'fragmentviewPager'", ViewPager.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.serviceImg, "field 'serviceImg' and method 'onClick'");
        target.serviceImg = Utils.castView(view, R.id.serviceImg, "field 'serviceImg'", ImageView.class);
        serviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.editImg, "field 'editImg' and method 'onClick'");
        target.editImg = Utils.castView(view, R.id.editImg, "field 'editImg'", ImageView.class);
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.viewpagerLayout = Utils.findRequiredViewAsType(source, R.id.viewpagerLayout, "field 'viewpagerLayout'", LinearLayout.class);
        target.whoLayout = Utils.findRequiredViewAsType(source, R.id.whoLayout, "field 'whoLayout'", FrameLayout.class);
        target.imagebg = Utils.findRequiredViewAsType(source, R.id.imagebg, "field 'imagebg'", ImageView.class);
        target.img_level = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'img_level'", ImageView.class);
        target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
        target.ly_top_button = Utils.findRequiredViewAsType(source, R.id.ly_top_button, "field 'ly_top_button'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelfNewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.avatarImg = null;
        target.memeTv = null;
        target.memeIDTv = null;
        target.tabVideoLayout = null;
        target.tabPicLayout = null;
        target.tabInfoLayout = null;
        target.cursorImg = null;
        target.cursorLayout = null;
        target.fragmentviewPager = null;
        target.contentLayout = null;
        target.serviceImg = null;
        target.editImg = null;
        target.viewpagerLayout = null;
        target.whoLayout = null;
        target.imagebg = null;
        target.img_level = null;
        target.swipyRefreshLayout = null;
        target.ly_top_button = null;

        // Setting each listener to null stops the views from holding anonymous listeners, each of
        // which refers to the fragment.
        avatarView.setOnClickListener(null);
        avatarView = null;
        tabVideoView.setOnClickListener(null);
        tabVideoView = null;
        tabPicView.setOnClickListener(null);
        tabPicView = null;
        tabInfoView.setOnClickListener(null);
        tabInfoView = null;
        serviceView.setOnClickListener(null);
        serviceView = null;
        editView.setOnClickListener(null);
        editView = null;
    }
}
