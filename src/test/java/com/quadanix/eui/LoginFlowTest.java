package com.quadanix.eui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.activity.EnterSplash1Aty;
import com.quadanix.eui.activity.EnterSplash2Aty;
import com.quadanix.eui.activity.EnterSplash3Aty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.LoginSafetyCodeAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.SpalshAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.State;

/** A1 start, A2 log in with phone and password, A3 the new device's SMS check. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends ScreenTest {
    @Test
    public void firstRunShowsTheIntroPagesThenLogin() {
        List<Class<?>> shown = new ArrayList<>();
        Activity screen = AppDriver.launch(SpalshAty.class, new Intent(Intent.ACTION_MAIN));
        while (screen != null) {
            shown.add(screen.getClass());
            screen = AppDriver.next(Duration.ofSeconds(10));
        }
        assertEquals(Arrays.asList(SpalshAty.class, EnterSplash1Aty.class, EnterSplash2Aty.class,
                EnterSplash3Aty.class, LoginAty.class), shown);
    }

    @Test
    public void introPageLeftBeforeItsTimerStillMovesOnWhenTheUserComesBack() {
        List<Class<? extends Activity>> pages = Arrays.asList(EnterSplash1Aty.class, EnterSplash2Aty.class,
                EnterSplash3Aty.class, LoginAty.class);
        for (int i = 0; i < 3; i++) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(pages.get(i)).setup().pause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            page.resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(pages.get(i + 1).getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void laterRunGoesToLoginOrWhenLoggedInToMain() {
        Activity splash = AppDriver.launch(SpalshAty.class, new Intent(Intent.ACTION_MAIN));
        AppUtils.savePreference(splash, "NotFirstTimeUse", "1");
        assertEquals(LoginAty.class, AppDriver.next(Duration.ofSeconds(10)).getClass());
        AppUtils.savePreference(splash, "login_status", "1");
        AppDriver.launch(SpalshAty.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(MainAty.class, AppDriver.next(Duration.ofSeconds(10)).getClass());
    }

    @Test
    public void loginWithPhoneAndPasswordReachesMainWithToken() throws Exception {
        state.addAccount("0922000001", AppUtils.sha1Hex("pass1234"), "Budi", "Santoso", "AD00000001");
        Activity main = login("0922000001", "pass1234");
        assertEquals(MainAty.class, main.getClass());
        assertEquals("1", AppUtils.getDecryptedPreference(main, "login_status"));
        assertEquals("922000001", state.tokens.get(AppUtils.getDecryptedPreference(main, "token")));
    }

    @Test
    public void wrongPasswordShowsTheServersAlertAndEmptyAccountTheAppsMessage() throws Exception {
        state.addAccount("0922000002", AppUtils.sha1Hex("pass1234"), "Siti", "Aminah", "AD00000002");
        assertEquals(null, login("0922000002", "wrong"));
        assertTrue(AppDriver.dialogShows("The account or the password is wrong."));
        assertEquals(null, login("", "pass1234"));
        assertTrue(AppDriver.dialogShows(RuntimeEnvironment.getApplication().getString(R.string.login_account_null)));
    }

    @Test
    public void newDeviceLogsInWithTheCodeTheServerSent() throws Exception {
        State.Account account = state.addAccount("0922000003", AppUtils.sha1Hex("pass1234"), "Ana", "Cruz", "AD00000003");
        account.devices.add("another phone");
        Activity codeScreen = login("0922000003", "pass1234");
        assertEquals(LoginSafetyCodeAty.class, codeScreen.getClass());

        ((EditText) codeScreen.findViewById(R.id.edt_login_safety_code)).setText("000000".equals(state.lastSms("922000003").code) ? "111111" : "000000");
        codeScreen.findViewById(R.id.btn_login_safety_send).performClick();
        AppDriver.until(() -> AppDriver.dialogShows("The verification code is wrong."));
        assertTrue(AppDriver.dialogShows("The verification code is wrong."));
        ShadowDialog.getLatestDialog().dismiss();

        Thread.sleep(350);
        ((EditText) codeScreen.findViewById(R.id.edt_login_safety_code)).setText(state.lastSms("922000003").code);
        codeScreen.findViewById(R.id.btn_login_safety_send).performClick();
        Activity[] next = new Activity[1];
        AppDriver.until(() -> (next[0] = AppDriver.next(Duration.ZERO)) != null);
        assertEquals(MainAty.class, next[0].getClass());
        assertEquals(2, account.devices.size());
    }

    @Test
    public void emptyCodeShowsTheNoticeAndIsNotSentToTheServer() throws Exception {
        State.Account account = state.addAccount("0922000004", AppUtils.sha1Hex("pass1234"), "Rosa", "Lim", "AD00000004");
        account.devices.add("another phone");
        Activity codeScreen = login("0922000004", "pass1234");
        AppDriver.tap(codeScreen, R.id.btn_login_safety_send);
        assertTrue(AppDriver.dialogShows(codeScreen.getString(R.string.arc_verification_web_code_null)));
        AppDriver.dismissDialog();

        // The right code next: a reply to an empty code sent before it would have come first.
        AppDriver.type(codeScreen, R.id.edt_login_safety_code, state.lastSms("922000004").code);
        assertEquals(MainAty.class, AppDriver.tapToNext(codeScreen, R.id.btn_login_safety_send).getClass());
        assertTrue(ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.tv_dialog_content))
                .noneMatch(t -> t != null && t.getText().toString().equals("The verification code is wrong.")));
    }

    /** Types into the login screen and taps sign-in; returns the screen it opened, or null. */
    public static Activity login(String phone, String password) throws Exception {
        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        ((EditText) login.findViewById(R.id.edt_login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login_signin).performClick();
        Activity[] next = new Activity[1];
        AppDriver.until(() -> (next[0] = AppDriver.next(Duration.ZERO)) != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null));
        shadowOf(Looper.getMainLooper()).idle();
        return next[0];
    }

}
