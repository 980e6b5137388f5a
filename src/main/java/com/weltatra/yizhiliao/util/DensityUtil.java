/*
 * One static helper that scales dp by the display density.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;

/**
 * dp to pixel conversion for the screen the context belongs to.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: density 2.75 with 10 dp gives 27.5 + 0.5 = 28, and with 3 dp gives 8.25 + 0.5 =
        // 8.75, which is cut to 8.
        return (int) (dpValue * density + 0.5f);
    }
}
