/*
 * Binds FollowFrg's list, refresh layout and empty-state views by id, and clears them in unbind. A
 * missing view or a wrong type makes the constructor fail. A second unbind throws because target
 * is already null.
 */
package com.weltatra.yizhiliao.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class FollowFrg_ViewBinding implements Unbinder {
    private FollowFrg target;

    @UiThread
    public FollowFrg_ViewBinding(FollowFrg target, View source) {
        this.target = target;

        // All four ids must be in source. FollowFrg's initViews uses these fields, so binding has
        // to finish before it runs.
        target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
        target.swipyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipyRefreshLayout, "field 'swipyRefreshLayout'", SwipyRefreshLayout.class);
        target.emptyTv = Utils.findRequiredViewAsType(source, R.id.emptyTv, "field 'emptyTv'", TextView.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowFrg target = this.target;
        // A repeated unbind fails here, before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listview = null;
        target.swipyRefreshLayout = null;
        target.emptyTv = null;
        target.emptyLayout = null;
    }
}
