package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. There is no Facebook app or server to post to:
 * link content counts as shared at once and the registered callback gets onSuccess; content
 * without a link gets onError. Nothing comes back through an activity result, so the
 * CallbackManager is not needed.
 */
public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        // With no registered callback nothing happens at all, while the SDK's dialog still opens
        // and just reports to no one.
        if (callback == null) {
            return;
        }
        if (content.getContentUrl() == null) {
            callback.onError(new FacebookException("Nothing to share: the content has no link"));
            return;
        }
        callback.onSuccess(new Sharer.Result());
    }
}
