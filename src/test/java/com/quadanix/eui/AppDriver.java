package com.quadanix.eui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ClickDebouncer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.State;

/**
 * Runs the app's screens under Robolectric as a phone would: the screen a screen starts is built
 * and shown in its turn, the main looper's timers fire, and server replies are waited for.
 */
public class AppDriver {

    public static Activity launch(Class<? extends Activity> screen, Intent intent) {
        // The tap debouncer keeps the last tap's wall-clock time in a static that outlives earlier
        // screens and tests; a screen opened here takes its first tap whatever that clock did.
        ReflectionHelpers.setStaticField(ClickDebouncer.class, "lastClickTime", 0L);
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs the account in as LoginAty does when the server says yes: its token and names saved. */
    public static String signIn(State state, State.Account account) {
        Context context = RuntimeEnvironment.getApplication();
        String token = state.newToken(account);
        AppUtils.savePreference(context, "login_status", "1");
        AppUtils.savePreference(context, "token", token);
        AppUtils.savePreference(context, "ARC", account.resudeNum);
        AppUtils.savePreference(context, "UserName", account.firstName + " " + account.lastName);
        AppUtils.savePreference(context, "UserFirstName", account.firstName);
        AppUtils.savePreference(context, "UserLastName", account.lastName);
        AppUtils.savePreference(context, "UserPhone", account.phone);
        AppUtils.savePreference(context, "UserCounrtyCode", account.countryCode);
        return token;
    }

    /** Lets the clock run for the given time; returns the screen started meanwhile, or null. */
    public static Activity next(Duration wait) {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null || started.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return Robolectric.buildActivity(screen, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, as the main looper runs, until the condition holds (the server's reply arrived). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the view as a user does (after the tap debouncer's 300 ms) and lets posted work run. */
    public static void tap(Activity screen, int id) throws InterruptedException {
        tap(screen.findViewById(id));
    }

    public static void tap(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the next screen started (after the server's reply, if any), and builds it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextScreen() throws InterruptedException {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = next(Duration.ZERO)) != null);
        return (T) next[0];
    }

    /** Taps the view, then waits for the screen it starts (after the server's reply, if any). */
    public static <T extends Activity> T tapToNext(View view) throws InterruptedException {
        tap(view);
        return nextScreen();
    }

    public static <T extends Activity> T tapToNext(Activity screen, int id) throws InterruptedException {
        return tapToNext(screen.findViewById(id));
    }

    /** Hands the result that the called screen set back to the caller, as the system does when it closes. */
    public static void returnResult(Activity caller, Activity called) {
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the OK button of the dialog shown last (a confirmation). */
    public static void confirmDialog() throws InterruptedException {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok));
    }

    /** Closes the dialog shown last, if any. */
    public static void dismissDialog() {
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the dialog shown last shows the text; whether it does. */
    public static boolean dialog(String text) throws InterruptedException {
        until(() -> dialogShows(text));
        return dialogShows(text);
    }

    /** Whether the dialog shown last is showing the text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes what the screen shows as a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
