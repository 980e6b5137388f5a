package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application Context handed to
 * sdkInitialize and gives it back. There is no Facebook service behind it.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Gives null before sdkInitialize has run, where the Facebook SDK throws
     * FacebookSdkNotInitializedException.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
