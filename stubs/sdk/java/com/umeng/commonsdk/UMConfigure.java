package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for UMeng's UMConfigure (analytics and push set-up). Analytics are not rebuilt:
 * nothing is set up or sent; the call only lets the app's start-up code run.
 */
public class UMConfigure {

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // Analytics: nothing is recorded.
    }
}
