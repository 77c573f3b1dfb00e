package com.quadanix.eui;

import a.p.b_2;

import com.quadanix.eui.util.log.CrashlyticsLogTree;

public final class EuiMoneyApp extends b_2 {

    @Override public void onCreate() {
        super.onCreate();

        // Init Logger
        h.a.a_2.a(new CrashlyticsLogTree());
    }
}
