package com.quadanix.eui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberVerificationPhoneStep1Aty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;
import standin.State;
import standin.WalletCalls;

/** A13 the home dashboard in MainAty's home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest extends ScreenTest {
    @Test
    public void dashboardShowsPointsRateRemittancesSimNewsActivityAndPromotion() throws Exception {
        State.Account account = state.addAccount("0930000001", AppUtils.sha1Hex("pass1234"), "Rina", "Putri", "AE00000001");
        account.points = 120;
        // A 30-day period paid 27 days less 2 h 10 min ago: 3 d 2 h 10 min left.
        long now = System.currentTimeMillis() / 1000;
        WalletCalls wallet = StandInServer.start().wallet;
        wallet.addSim(account.phone, "8988600000000000001", "0930100001", now - 40 * 86400, now - 30 * 86400);
        wallet.paySim(account.phone, "Monthly 30 days", 350, "7-11", now - 27 * 86400 + 2 * 3600 + 600, 30);
        state.remittances.add(HomeFixtures.remittance(account.phone, "R930000001A", "UNPAID"));
        state.remittances.add(HomeFixtures.remittance(account.phone, "R930000001B", "TRANSFERRED"));
        AppDriver.signIn(state, account);

        Activity main = AppDriver.launch(MainAty.class, new Intent());
        TextView points = main.findViewById(R.id.tv_home_point);
        AppDriver.until(() -> points.getText().toString().equals("120"));

        assertEquals("120", points.getText().toString());
        String corridor = AppUtils.getLanguageName(main).substring(3, 5);
        JsonObject rate = home.rates.getOrDefault(corridor, home.rates.get("US"));
        assertEquals(rate.get("rate").getAsString(), ((TextView) main.findViewById(R.id.tv_home_rate)).getText().toString());
        assertEquals(rate.get("isoCode").getAsString(), ((TextView) main.findViewById(R.id.tv_home_rate_unit)).getText().toString());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_home_ad_dot)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_processing_area).getVisibility());
        assertEquals("1 in progress", ((TextView) main.findViewById(R.id.tv_home_realtime_number)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_sim_renew).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.tv_home_sim_time)).getText().toString().startsWith("03 d 02 h"));
        assertEquals("Lunar New Year opening hours", ((TextView) main.findViewById(R.id.tv_home_upcoming_title)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_home_activity_area).getVisibility());
        assertEquals("Gather 3 friends, win 200 points", ((TextView) main.findViewById(R.id.tv_home_act)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quadanix.eui.dialog.PromotionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endedSessionLogsOutToLoginAndNewerServerVersionForcesUpdate() throws Exception {
        State.Account account = state.addAccount("0930000002", AppUtils.sha1Hex("pass1234"), "Dewi", "Lestari", "AE00000002");
        state.tokens.remove(AppDriver.signIn(state, account));
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        String loggedOut = main.getString(R.string.alert_home_been_logout_content);
        // The other tabs' calls are refused too, each showing the server's alert: the home tab's
        // logout dialog is one of those shown, not always the last.
        AppDriver.until(() -> shown(loggedOut) != null);
        assertEquals("0", AppUtils.getDecryptedPreference(main, "login_status"));
        shown(loggedOut).findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(LoginAty.class, AppDriver.next(Duration.ZERO).getClass());
        assertTrue(main.isFinishing());

        home.androidVersion = "2.4.0";
        try {
            AppDriver.signIn(state, account);
            main = AppDriver.launch(MainAty.class, new Intent());
            String update = main.getString(R.string.alert_update_title);
            AppDriver.until(() -> AppDriver.dialogShows(update));
            assertTrue(AppDriver.dialogShows(update));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(main.getString(R.string.update_url), store.getDataString());
        } finally {
            home.androidVersion = "2.3.3";
        }
    }

    @Test
    public void unverifiedPhoneIsAskedWithTheServersMessageAndOkOpensThePhoneCheck() throws Exception {
        State.Account account = state.addAccount("0930000003", AppUtils.sha1Hex("pass1234"), "Sari", "Wulan", "AE00000003");
        AppDriver.signIn(state, account);
        AppDriver.launch(MainAty.class, new Intent());
        String message = "Please verify your phone number: we send a code to it.";
        AppDriver.until(() -> shown(message) != null);
        AppDriver.tap(shown(message).findViewById(R.id.btn_dialog_ok));
        assertEquals(MemberVerificationPhoneStep1Aty.class, AppDriver.next(Duration.ZERO).getClass());
    }

    /** The showing dialog whose content is the text (several may show at once), or null. */
    private static Dialog shown(String content) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tv_dialog_content) != null
                        && ((TextView) d.findViewById(R.id.tv_dialog_content)).getText().toString().equals(content))
                .findFirst().orElse(null);
    }
}
