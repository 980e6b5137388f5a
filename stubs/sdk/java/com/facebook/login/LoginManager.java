package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions starts the local sign-in
 * (FacebookActivity) for a result; the app hands that result to its CallbackManager, which brings
 * it back here: the token becomes the current AccessToken and the registered callback gets
 * onSuccess, onCancel or onError.
 */
public class LoginManager {

    /** Request code of the login activity. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookActivity.EXTRA_TOKEN)) {
                    AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onError(new FacebookException("Login returned no access token"));
                }
                return true;
            }
        });
    }

    /**
     * The local account grants whatever read permissions are asked for, so they are not passed on.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    /**
     * Only drops the current token; the Facebook SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
