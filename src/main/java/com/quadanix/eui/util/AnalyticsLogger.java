package com.quadanix.eui.util;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics events (Firebase and Facebook). The status values go in the "method" parameter of
 * login, sign-up and lead events.
 */
public class AnalyticsLogger {

    public static final String statusNormal = "normal";
    public static final String statusSkip = "skip";
    public static final String statusCompleted = "completed";
    public static final String statusRenew = "renew";
    public static final String statusReupload = "reupload";

    public static FirebaseAnalytics initFirebaseAnalytics(Activity activity) {
        return FirebaseAnalytics.getInstance(activity);
    }

    /** The same as initFirebaseAnalytics. */
    public static FirebaseAnalytics getAnalytics(Activity activity) {
        return initFirebaseAnalytics(activity);
    }

    public static AppEventsLogger initFacebookLogger(Activity activity) {
        return AppEventsLogger.newLogger(activity);
    }

    /** The same as initFacebookLogger. */
    public static AppEventsLogger getEventsLogger(Activity activity) {
        return initFacebookLogger(activity);
    }

    /** Event parameters holding only "method" = status. */
    public static Bundle methodBundle(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("method", status);
        return bundle;
    }

    /** The same as methodBundle. */
    public static Bundle createMethodPayload(String status) {
        return methodBundle(status);
    }
}
