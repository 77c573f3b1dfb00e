/*
 * Runs once per process start and routes all Timber logging through a CrashlyticsLogTree before
 * any activity logs.
 */
package com.quadanix.eui;

import androidx.multidex.MultiDexApplication;

import com.quadanix.eui.util.log.CrashlyticsLogTree;

public final class EuiMoneyApp extends MultiDexApplication {

    @Override public void onCreate() {
        super.onCreate();

        // Init Logger
        timber.log.Timber.plant(new CrashlyticsLogTree());
    }
}
