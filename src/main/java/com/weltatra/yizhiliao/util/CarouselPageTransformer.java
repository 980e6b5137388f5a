/*
 * ViewPager calls transformPage for every visible page on each scroll frame, passing the page's
 * offset from the centre in page widths. The offset is clamped to 1, and both scale and alpha fall
 * linearly with it.
 */
package com.weltatra.yizhiliao.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel look for a ViewPager: the centred page is full size and fully opaque, its neighbours
 * shrink and fade with their distance from the centre.
 */
public class CarouselPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // Example: position 0.5 gives scale 1 - 0.15*0.5 = 0.925 and alpha 1 - 0.4*0.5 = 0.8. Any
        // |position| of 1 or more stays at 0.85 and 0.6.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
