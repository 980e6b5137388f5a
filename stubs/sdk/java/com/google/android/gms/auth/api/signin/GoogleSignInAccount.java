package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Play services' GoogleSignInAccount: the account the local sign-in returned.
 */
public class GoogleSignInAccount {

    /**
     * Only id, ID token, name and photo are kept; Play services' account also gives the e-mail,
     * given and family names and granted scopes.
     */
    private final String id;
    private final String idToken;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    /** "local-google-{id}" when the sign-in asked for an ID token, else null. */
    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
