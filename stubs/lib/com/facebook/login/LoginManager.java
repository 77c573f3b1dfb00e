// Stand-in for Facebook's LoginManager (a sign-in service, not run here): a login ends as a test or run has set beforehand.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;

/**
 * No login screen: the next login ends as set by {@link #setNextResult}, {@link #setNextCancel()}
 * or {@link #setNextError(String)} (one login each; with nothing set it is cancelled, as if the
 * user closed the dialog). The outcome goes, posted to the main thread, to the callback registered
 * last.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private static AccessToken nextToken;
    private static String nextError;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The next login succeeds with this token; me holds the /me fields (id, name, first_name, email, ...). */
    public static synchronized void setNextResult(String token, JSONObject me) {
        nextToken = new AccessToken(token, me);
        nextError = null;
    }

    public static synchronized void setNextCancel() {
        nextToken = null;
        nextError = null;
    }

    public static synchronized void setNextError(String message) {
        nextToken = null;
        nextError = message;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token;
        final String error;
        synchronized (LoginManager.class) {
            token = nextToken;
            error = nextError;
            nextToken = null;
            nextError = null;
        }
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) {
                    AccessToken.setCurrentAccessToken(token);
                }
                if (target == null) {
                    return;
                }
                if (token != null) {
                    target.onSuccess(new LoginResult(token));
                } else if (error != null) {
                    target.onError(new FacebookException(error));
                } else {
                    target.onCancel();
                }
            }
        });
    }
}
