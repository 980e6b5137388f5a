/*
 * Binds the FindFragment's layout views to its fields by resource id when constructed, and sets
 * those fields back to null in unbind. Each lookup goes through ButterKnife's
 * Utils.findRequiredViewAsType, so a missing id or a view of another type fails during
 * construction instead of leaving a null field.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.WaveView;

public class FindFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are bound; unbind sets it to null, and that null marks the
     * bindings as already cleared.
     */
    private FindFragment target;

    @UiThread
    public FindFragment_ViewBinding(FindFragment target, View source) {
        this.target = target;

        // The string argument is only the field description used in the error raised when the view
        // is absent or of the wrong type.
        target.wholeLayout = Utils.findRequiredViewAsType(source, R.id.wholeLayout, "field 'wholeLayout'", LinearLayout.class);
        target.bigRecycleView = Utils.findRequiredViewAsType(source, R.id.bigRecycleView, "field 'bigRecycleView'", RecyclerView.class);
        target.findMitLayout = Utils.findRequiredViewAsType(source, R.id.findMitLayout, "field 'findMitLayout'", LinearLayout.class);
        target.cameraViewLayout = Utils.findRequiredViewAsType(source, R.id.cameraViewLayout, "field 'cameraViewLayout'", RelativeLayout.class);
        target.RippleLayout = Utils.findRequiredViewAsType(source, R.id.RippleLayout, "field 'RippleLayout'", RelativeLayout.class);
        target.rippleImageView = Utils.findRequiredViewAsType(source, R.id.rippleImageView, "field 'rippleImageView'", WaveView.class);
        target.tuxiangLayout = Utils.findRequiredViewAsType(source, R.id.tuxiang_layout, "field 'tuxiangLayout'", RelativeLayout.class);
        target.rippleBottomLayout = Utils.findRequiredViewAsType(source, R.id.rippleBottomLayout, "field 'rippleBottomLayout'", LinearLayout.class);
        target.rightBackImg = Utils.findRequiredViewAsType(source, R.id.rightBackImg, "field 'rightBackImg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FindFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields so a repeat call fails at the check above.
        this.target = null;

        target.wholeLayout = null;
        target.bigRecycleView = null;
        target.findMitLayout = null;
        target.cameraViewLayout = null;
        target.RippleLayout = null;
        target.rippleImageView = null;
        target.tuxiangLayout = null;
        target.rippleBottomLayout = null;
        target.rightBackImg = null;
    }
}
