package com.quadanix.eui.register;

import static org.robolectric.Shadows.shadowOf;

import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.util.AppConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.State;

/** What each register test starts from: the server, the permissions granted, no home screen left open. */
abstract class RegisterScreenTest {
    static StandInServer server;
    static State state;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        state = server.state;
    }

    @Before
    public void freshApp() {
        MainAty.currentActivity = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.requiredPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.REQUIRED_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.permissions);
    }
}
