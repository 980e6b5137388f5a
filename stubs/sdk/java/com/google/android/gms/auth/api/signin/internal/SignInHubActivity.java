package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

/**
 * Stand-in for Play services' sign-in activity (started with GoogleSignInClient.getSignInIntent).
 * There are no Google servers: it signs in the one local account of this installation (its id is
 * made on first use and kept in this stand-in's preferences) and returns it with RESULT_OK: the id,
 * the display name, the app's icon as photo, and, when the options asked for one, the ID token
 * "local-google-{id}". Needs an &lt;activity&gt; entry in the manifest.
 */
public class SignInHubActivity extends Activity {

    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.signin.local.server_client_id";
    public static final String EXTRA_ID = "com.google.android.gms.signin.local.id";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.signin.local.id_token";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.signin.local.display_name";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.signin.local.photo_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns at once, shows no account chooser and never gives RESULT_CANCELED, where Play
        // services lets the user pick an account or back out.
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("com.google.android.gms.signin.local.account", MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            // Google account ids are 21-digit numbers.
            Random random = new Random();
            StringBuilder digits = new StringBuilder().append(1 + random.nextInt(9));
            while (digits.length() < 21) {
                digits.append(random.nextInt(10));
            }
            id = digits.toString();
            prefs.edit().putString("id", id).apply();
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_ID, id);
        if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
            result.putExtra(EXTRA_ID_TOKEN, "local-google-" + id);
        }
        result.putExtra(EXTRA_DISPLAY_NAME, "user" + id.substring(Math.max(0, id.length() - 6)));
        result.putExtra(EXTRA_PHOTO_URL, ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName()
                + "/" + getApplicationInfo().icon);
        setResult(RESULT_OK, result);
        finish();
    }
}
