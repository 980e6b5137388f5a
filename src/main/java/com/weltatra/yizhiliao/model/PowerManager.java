/*
 * App-wide singleton around screen and keyguard state. It reports whether the keyguard is up,
 * briefly wakes the screen, and releases locks held by a ScreenWakeLock helper created in init.
 */
package com.weltatra.yizhiliao.model;

import android.app.KeyguardManager;
import android.content.Context;

import com.weltatra.yizhiliao.util.ScreenWakeLock;

public class PowerManager {
	private  Context context;
    /**
     * Created eagerly, so getInstance returns the same object and the null check only matters if
     * this field is cleared.
     */
    private static PowerManager instance = new PowerManager();
    private ScreenWakeLock powerUtil;
    public static PowerManager getInstance(){
        if(instance==null){
            instance = new PowerManager();
        }
        return instance;
    }
    /**
     * Call before isLocked or watchFlagsFromPreference, since both read context.
     */
    public void init(Context context){
       this.context = context;
       // releasePower and releaseWake use this helper, so they also need init first.
       powerUtil = new ScreenWakeLock(context);
    }
    public boolean isLocked(){

        KeyguardManager mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);

        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }
    public void watchFlagsFromPreference() {

        //KeyguardManager
        KeyguardManager mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager
                .newKeyguardLock("memechat");
        mKeyguardLock.disableKeyguard();

        //PowerManager
        android.os.PowerManager powercontroller = (android.os.PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. Releasing it
        // straight away and re-enabling the keyguard leaves only a brief wake with the lock screen
        // restored.
        android.os.PowerManager.WakeLock mWakeLock = powercontroller.newWakeLock(
                android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP | android.os.PowerManager.SCREEN_DIM_WAKE_LOCK,
                "memechat");
        mWakeLock.acquire();
        mWakeLock.release();
        mKeyguardLock.reenableKeyguard();
    }
    public void releasePower(){
        // Clears the lock flag only when the helper reports the screen locked.
        if (powerUtil.isScreenLocked()) {
            powerUtil.setScreenLocked(false);
            powerUtil.clearScreenLocked();
        }
    }
    public void releaseWake(){
        powerUtil.releaseWakeLock();
    }
}
