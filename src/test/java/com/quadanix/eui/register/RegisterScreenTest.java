package com.quadanix.eui.register;

import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MainAty;

import org.junit.Before;

/** What each register test starts from besides the server and permissions: no home screen left open. */
abstract class RegisterScreenTest extends ScreenTest {
    @Before
    public void freshApp() {
        MainAty.currentActivity = null;
    }
}
