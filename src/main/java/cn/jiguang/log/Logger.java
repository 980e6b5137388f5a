/*
 * Forwards an info-level message to Android's Log under the given tag, unchanged.
 */
package cn.jiguang.log;

import android.util.Log;

public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
