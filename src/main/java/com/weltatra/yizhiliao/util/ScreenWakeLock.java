/*
 * Builds a dim-screen wake lock and a keyguard lock from the system services when constructed,
 * both tagged 'memechat'. The boolean flag is kept apart from the locks, and setting it does not
 * touch them. releaseWakeLock can be called repeatedly, since it only releases a lock that is
 * held.
 */
package com.weltatra.yizhiliao.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Records whether the screen is "locked" (e.g. for an incoming call) and gives back the screen's
 * wake lock and keyguard lock.
 */
public class ScreenWakeLock {

    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean screenLocked;

    public ScreenWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and SCREEN_DIM
        // keeps it on, dimmed, while the lock is held.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "memechat");
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock can only re-enable a keyguard that it disabled itself.
        keyguardLock = keyguardManager.newKeyguardLock("memechat");
    }

    public boolean isScreenLocked() {
        return screenLocked;
    }

    /** Records the state; the locks are given back by clearScreenLocked and releaseWakeLock. */
    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    public void clearScreenLocked() {
        // Undoes a disableKeyguard made through this same lock; it is the counterpart of that
        // call.
        keyguardLock.reenableKeyguard();
    }

    public void releaseWakeLock() {
        // Releasing an unheld reference-counted wake lock throws a RuntimeException, so the isHeld
        // check makes repeated calls harmless.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
