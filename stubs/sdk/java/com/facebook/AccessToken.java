package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's AccessToken. Tokens come from the local sign-in
 * (FacebookActivity) and read "local-facebook-{userId}", the form the backend stand-in
 * accepts. The current token is kept in memory for the process.
 */
public final class AccessToken {

    /**
     * Unlike the Facebook SDK, which also caches the current token on disk, this token is gone
     * once the process ends.
     */
    private static AccessToken currentAccessToken;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
