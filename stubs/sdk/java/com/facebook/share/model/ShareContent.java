package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareContent: the base of every content a ShareDialog shows;
 * carries the link being shared.
 */
public abstract class ShareContent {

    /**
     * Only the link is kept; the SDK's ShareContent also carries people ids, place id, ref and a
     * hashtag.
     */
    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
