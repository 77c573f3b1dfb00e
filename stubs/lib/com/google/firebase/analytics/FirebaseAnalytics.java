// Stand-in for Firebase Analytics (an analytics service via Google Play services, not run here): logs events instead.
// No app code calls it directly; it is for the missing com.quadanix.eui.util.AnalyticsLogger, whose result gets logEvent(String, Bundle).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent: " + name + " " + params);
    }
}
