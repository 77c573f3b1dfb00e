package com.quadanix.eui.member;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.util.AppUtils;

import org.robolectric.RuntimeEnvironment;

import standin.State;

/** What the member tests share: an account with the 0933 prefix, and taps. */
abstract class MemberScreens extends ScreenTest {

    static State.Account account(String phone, String password) {
        return state.addAccount(phone, AppUtils.sha1Hex(password), "Rina", "Wati", "AR" + phone.substring(2));
    }

    /** Logs the account in, opens the home screen and taps the member tab; waits for the overview. */
    static MainAty memberTab(State.Account account) throws Exception {
        AppDriver.signIn(state, account);
        MainAty main = (MainAty) AppDriver.launch(MainAty.class, new Intent());
        main.findViewById(R.id.main_tab_member).performClick();
        AppDriver.until(() -> !AppUtils.getDecryptedPreference(main, "InvitationCode").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
