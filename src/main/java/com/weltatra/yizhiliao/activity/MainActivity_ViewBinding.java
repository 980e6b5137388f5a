/*
 * Binds MainActivity's views for ButterKnife: the constructor looks up the three tab icons and
 * attaches debounced click listeners to the tab 0 and tab 2 layouts, both calling onClick. unbind
 * clears those fields and listeners, and may run only once, because a second call throws
 * IllegalStateException.
 */
package com.weltatra.yizhiliao.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    private View main0Layout;
    private View main2Layout;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        target.mainImg1 = Utils.findRequiredViewAsType(source, R.id.main1_img, "field 'mainImg1'", ImageView.class);

        target.mainImg0 = Utils.findRequiredViewAsType(source, R.id.main0_img, "field 'mainImg0'", ImageView.class);
        target.mainImg2 = Utils.findRequiredViewAsType(source, R.id.main2_img, "field 'mainImg2'", ImageView.class);

        // No layout listener is bound for tab 1; MainActivity attaches its own listener to
        // mainImg1 in code.
        main0Layout = Utils.findRequiredView(source, R.id.main0_layout, "method 'onClick'");
        // DebouncingOnClickListener drops rapid repeat taps before they reach onClick.
        main0Layout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        main2Layout = Utils.findRequiredView(source, R.id.main2_layout, "method 'onClick'");
        main2Layout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is set to null below, which marks the binding as released.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;


        target.mainImg1 = null;

        target.mainImg0 = null;

        target.mainImg2 = null;

        main0Layout.setOnClickListener(null);
        main0Layout = null;
        main2Layout.setOnClickListener(null);
        main2Layout = null;
    }
}
