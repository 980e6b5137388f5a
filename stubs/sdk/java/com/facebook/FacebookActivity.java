package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

/**
 * Stand-in for the Facebook SDK's login activity (started by LoginManager). There is no Facebook
 * app or server: it signs in the one local account of this installation (its user id is made on
 * first use and kept in this stand-in's preferences), issues the token "local-facebook-{userId}"
 * and returns it to the caller with RESULT_OK. Needs an &lt;activity&gt; entry in the manifest.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_TOKEN = "com.facebook.local.token";
    public static final String EXTRA_EXPIRES = "com.facebook.local.expires";

    /** Long-lived Facebook tokens last 60 days. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finishes at once with RESULT_OK and shows no screen, while the SDK's login activity
        // shows a dialog and can return RESULT_CANCELED when the user backs out.
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_TOKEN, "local-facebook-" + localUserId());
        result.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        setResult(RESULT_OK, result);
        finish();
    }

    private String localUserId() {
        SharedPreferences prefs = getSharedPreferences("com.facebook.local.account", MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = String.valueOf(1000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 9000000000L);
            prefs.edit().putString("user_id", userId).apply();
        }
        return userId;
    }
}
