package com.thirdparty.sdk;

import android.content.Context;

/**
 * Stand-in for an unnamed third-party SDK that AccountActivity starts with
 * ThirdPartySdk.start(this, "888", null, 10). Nothing in the app reads anything back from it, so
 * the stand-in starts nothing.
 */
public final class ThirdPartySdk {

    private ThirdPartySdk() {
    }

    public static void start(Context context, String id, Object extra, int n) {
        // Unknown SDK: nothing to start.
    }
}
