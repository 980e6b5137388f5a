package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger. App-event analytics are not rebuilt: nothing is
 * recorded or sent, the call only lets the app's start-up code run.
 */
public class AppEventsLogger {

    public static void activateApp(Application application) {
        // Analytics: nothing is recorded.
    }
}
