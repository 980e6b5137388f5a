package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for an unnamed analytics SDK's event recorder (MainActivity reports a tab visit with
 * it). Analytics are not rebuilt: nothing is recorded or sent.
 */
public class EventAgent {

    public static void onEvent(Context context, String eventId, Object attributes, int count) {
        // Analytics: nothing is recorded.
    }
}
