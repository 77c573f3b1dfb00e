// Stand-in for Facebook's AppEventsLogger (an analytics service, not run here): logs events instead.
// No app code calls it directly; it is for the missing com.quadanix.eui.util.AnalyticsLogger (initFacebookLogger/getEventsLogger).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "logEvent: " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", "logEvent: " + eventName + " " + parameters);
    }
}
