/*
 * Toggles a helper activity as the screen turns off and on, and releases held power resources when
 * the screen comes back on.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.yizhiliao.activity.HooliganActivity;
import com.weltatra.yizhiliao.model.PowerManager;

/**
 * Screen on/off receiver, registered by MainActivity. While the screen is off the 1 px
 * HooliganActivity keeps the app in the foreground; it is closed again when the screen turns on, and
 * PowerManager gives back the keyguard and wake lock it holds.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions other than screen off and screen on are ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            HooliganActivity.startHooligan();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            HooliganActivity.stopHooligan();
            // releasePower runs before releaseWake, and both run after the activity is stopped.
            PowerManager.getInstance().releasePower();
            PowerManager.getInstance().releaseWake();
        }
    }
}
