package com.quadanix.eui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.util.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import standin.CommunityCalls;
import standin.HomeCalls;
import standin.MemberCalls;
import standin.StandInServer;
import standin.State;
import standin.WalletCalls;

/** What each test of the app's screens starts from: the stand-in server, and what the screens ask for granted. */
public abstract class ScreenTest {
    protected static StandInServer server;
    protected static State state;
    protected static HomeCalls home;
    protected static MemberCalls member;
    protected static CommunityCalls community;
    protected static WalletCalls wallet;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        state = server.state;
        home = server.home;
        member = server.member;
        community = server.community;
        wallet = server.wallet;
    }

    /** Grants what the screens ask for, so none of them opens the permission screen. */
    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppConstants.requiredPermissions);
        shadowOf(app).grantPermissions(AppConstants.REQUIRED_PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainAty.isFromRemit = false;
        // The manifest lacks Play services' version tag, without which the location settings
        // check fails with an error that no screen catches: the tag as the library wants it.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
    }
}
