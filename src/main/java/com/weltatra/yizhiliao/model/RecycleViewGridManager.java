package com.weltatra.yizhiliao.model;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager whose vertical scrolling can be switched off (setScrollEnabled(false)), for a
 * grid inside another scrolling parent.
 */
public class RecycleViewGridManager extends GridLayoutManager {

    private boolean scrollEnabled = true;

    public RecycleViewGridManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
