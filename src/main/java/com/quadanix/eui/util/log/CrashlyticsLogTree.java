package com.quadanix.eui.util.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Timber's tree of the app: messages from INFO up go to the log, and their throwables to
 * Crashlytics.
 */
public class CrashlyticsLogTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.INFO) {
            return;
        }
        Log.println(priority, tag == null ? "EuiMoney" : tag, message);
        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
