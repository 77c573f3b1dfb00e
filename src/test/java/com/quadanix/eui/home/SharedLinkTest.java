package com.quadanix.eui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.HomeEventWebAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.SpalshAty;
import com.quadanix.eui.dialog.CollectEventDialog;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.State;

/** A18 a shared link opening the app: helping a friend gather, signing up for an event. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest extends ScreenTest {
    @Test
    public void gatherLinkHelpsTheFriendAndOpensMyEventPage() throws Exception {
        state.addAccount("0930000041", AppUtils.sha1Hex("pass1234"), "Ana", "Sharer", "AE00000041");
        signIn("0930000042");
        Activity main = openLink("action=gathering&id=E1&user=0930000041");
        AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof CollectEventDialog);
        CollectEventDialog dialog = (CollectEventDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you!", dialog.titleView.getText().toString());
        assertEquals("You helped Ana gather: 1 of 3.", dialog.contentView.getText().toString());
        assertTrue(home.gathers.get("E1").get("930000041").contains("930000042"));

        dialog.myView.performClick();
        Activity web = AppDriver.next(Duration.ZERO);
        assertEquals(HomeEventWebAty.class, web.getClass());
        assertEquals(AppConstants.SERVER_URL + "page/event/E1?user=930000042",
                shadowOf((WebView) web.findViewById(R.id.wv_home_event_web)).getLastLoadedUrl());
        assertTrue(main instanceof MainAty);
    }

    @Test
    public void eventLinkSignsUpAndOpensTheEventPage() throws Exception {
        signIn("0930000043");
        openLink("action=event_bind&id=E1&type=GATHER&attended=1");
        Activity[] web = new Activity[1];
        AppDriver.until(() -> (web[0] = AppDriver.next(Duration.ZERO)) != null);
        assertEquals(HomeEventWebAty.class, web[0].getClass());
        assertEquals(AppConstants.SERVER_URL + "page/event/E1?user=930000043",
                shadowOf((WebView) web[0].findViewById(R.id.wv_home_event_web)).getLastLoadedUrl());
        assertTrue(home.attendees.get("E1").contains("930000043"));
    }

    @Test
    public void secondHelpOwnLinkAndEndedEventAreRefused() throws Exception {
        state.addAccount("0930000044", AppUtils.sha1Hex("pass1234"), "Budi", "Sharer", "AE00000044");
        signIn("0930000045");
        openLink("action=gathering&id=E1&user=930000044");
        AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof CollectEventDialog);
        ShadowDialog.getLatestDialog().dismiss();

        String[][] refusals = {{"action=gathering&id=E1&user=930000044", "You have already helped Budi."},
                {"action=gathering&id=E1&user=930000045", "Share the link with your friends: they gather for you."},
                {"action=event_bind&id=E9&type=GATHER&attended=1", "This event has ended."}};
        for (String[] refusal : refusals) {
            openLink(refusal[0]);
            AppDriver.until(() -> AppDriver.dialogShows(refusal[1]));
            assertTrue(refusal[1], AppDriver.dialogShows(refusal[1]));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(1, home.gathers.get("E1").get("930000044").size());
    }

    private static void signIn(String phone) throws Exception {
        State.Account account = state.addAccount(phone, AppUtils.sha1Hex("pass1234"), "Lina", "Test", "AE" + phone.substring(2));
        member.member(account).cellphoneVerified = true;
        AppDriver.signIn(state, account);
        AppUtils.savePreference(RuntimeEnvironment.getApplication(), "NotFirstTimeUse", "1");
    }

    /** Opens the app from a shared dynamic link whose deep link carries the query; returns MainAty. */
    private static Activity openLink(String query) {
        Uri deepLink = Uri.parse("https://www.euimoney.com/share?" + query);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://euimoney.page.link/").buildUpon().appendQueryParameter("link", deepLink.toString()).build());
        AppDriver.launch(SpalshAty.class, intent);
        Activity main = AppDriver.next(Duration.ofSeconds(2));
        assertEquals(MainAty.class, main.getClass());
        return main;
    }
}
