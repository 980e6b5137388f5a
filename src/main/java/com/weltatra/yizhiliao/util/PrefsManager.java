/*
 * A lazily created singleton wraps one SharedPreferences file, named by PREFS_NAME and private to
 * the app. Values are stored under caller-chosen keys. Each type has a plain getter and, where
 * needed, a getter with a different default. A key must therefore be read with the same variant
 * everywhere, or an unset value means different things in different places.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide access to the app's SharedPreferences. init (MyApplication.onCreate) must run
 * before any get or put. Writes are committed at once, because several screens kill the process
 * right after changing settings.
 */
public class PrefsManager {

    private static final String PREFS_NAME = "yizhiliao";
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two instances.
     */
    private static PrefsManager instance;
    /**
     * Null until init runs, so any get or put before that throws NullPointerException.
     */
    private SharedPreferences preferences;

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    /**
     * Calling init again points at the same preferences again. Any Context works, since the file
     * belongs to the app.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public String getString(String key) {
        // Reading a key that was saved as another type throws ClassCastException, so each key must
        // keep one type.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes to disk on the calling thread before returning, so a write on the main
        // thread blocks it for that time.
        preferences.edit().putString(key, value).commit();
    }

    /**
     * A missing key gives 0.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * A missing key gives -1, so callers can tell "unset" from 0.
     */
    public int getIntDefaultNegative(String key) {
        // Example: a key never written reads -1 here but 0 through getInt.
        return preferences.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * A missing key gives false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * A missing key gives true.
     */
    public boolean getBooleanDefaultTrue(String key) {
        // Example: a switch never touched reads true here but false through getBoolean.
        return preferences.getBoolean(key, true);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
