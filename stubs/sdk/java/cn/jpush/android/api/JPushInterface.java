package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (the Jiguang push service and its device registration). No push ever
 * arrives here. What the calls set is kept in the SharedPreferences file "jpush_stand_in", so it survives a
 * restart as the SDK's does: whether push is stopped, and the device's alias and tags.
 * setTags and setAliasAndTags report to their callback (when one is given) with code 0 and the alias and tags
 * now set, posted to the main looper; before init they report ERROR_NOT_INITIALIZED and change nothing.
 * A null alias or null tags leave that part unchanged. With setDebugMode(true) each call is logged.
 */
public class JPushInterface {

    /** Result code of this stand-in for tag/alias calls made before init. */
    public static final int ERROR_NOT_INITIALIZED = 6001;

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static volatile boolean debugMode;
    private static volatile boolean initialized;

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /**
     * Here init only sets a flag; the real JPush SDK's init starts its push service and registers
     * the device.
     */
    public static void init(Context context) {
        initialized = true;
        log("init");
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(context, null, tags, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       final TagAliasCallback callback) {
        log("setAliasAndTags alias=" + alias + " tags=" + tags);
        final int code;
        final String nowAlias;
        final Set<String> nowTags;
        // Only local preferences change here; the real SDK sends alias and tags to its servers and
        // reports their answer.
        if (initialized) {
            SharedPreferences prefs = prefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            if (alias != null) {
                editor.putString(KEY_ALIAS, alias);
            }
            if (tags != null) {
                editor.putStringSet(KEY_TAGS, new HashSet<>(tags));
            }
            editor.apply();
            code = 0;
            nowAlias = prefs.getString(KEY_ALIAS, null);
            nowTags = prefs.getStringSet(KEY_TAGS, new HashSet<String>());
        } else {
            code = ERROR_NOT_INITIALIZED;
            nowAlias = alias;
            nowTags = tags;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, nowAlias, nowTags);
                }
            });
        }
    }

    /**
     * Here only a stored flag changes; the real SDK also halts its push service.
     */
    public static void stopPush(Context context) {
        log("stopPush");
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        log("resumePush");
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d("JPush", message);
        }
    }
}
