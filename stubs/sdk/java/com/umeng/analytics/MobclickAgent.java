package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for UMeng's MobclickAgent (analytics). Analytics are not rebuilt: nothing is recorded
 * or sent; the calls only let the app's code run.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        // Analytics: nothing is recorded.
    }

    public static void openActivityDurationTrack(boolean track) {
        // Analytics: nothing is recorded.
    }

    public static void onPageStart(String pageName) {
        // Analytics: nothing is recorded.
    }

    public static void onPageEnd(String pageName) {
        // Analytics: nothing is recorded.
    }
}
