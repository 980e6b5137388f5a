/*
 * Makes a ViewPager that stays usable when the base class throws while deciding whether to
 * intercept a touch: the two caught exception types are logged under fixed messages and the event
 * is not intercepted.
 */
package com.syviza;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.weltatra.yizhiliao.util.LogUtils;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context,AttributeSet attributeSet) {
    	super(context,attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallows touch errors thrown by ViewPager instead of crashing
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtils.logError("HackyViewPager","hacky viewpager error1");
            // Returning false means the pager does not take this gesture, so the event goes on to
            // the child view instead.
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logError("HackyViewPager","hacky viewpager error2");
            return false;
        }
    }
}
