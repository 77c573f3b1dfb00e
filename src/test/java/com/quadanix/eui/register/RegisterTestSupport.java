package com.quadanix.eui.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** What the register tests share: typing, tapping, waiting for the screen a reply opens. */
final class RegisterTestSupport {

    private RegisterTestSupport() {
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view as a user does (after the debouncer's 300 ms) and lets posted work run. */
    static void tap(Activity screen, int id) throws InterruptedException {
        tap(screen.findViewById(id));
    }

    static void tap(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the OK button of the dialog showing last (a confirmation). */
    static void confirmDialog() throws InterruptedException {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok));
    }

    /** Waits for the server's reply: the screen it opened, or null when a dialog showed instead. */
    static Activity nextScreen() throws InterruptedException {
        Activity[] next = new Activity[1];
        AppDriver.until(() -> (next[0] = AppDriver.next(Duration.ZERO)) != null);
        if (next[0] == null && dialogShowing()) {
            System.out.println("DIALOG: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
        return next[0];
    }

    /** The screen just started, not yet built: its intent (a camera, a picker started for result). */
    static Intent startedIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands the result that callee set back to caller, as the system does when callee closes. */
    static void returnResult(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo file as a camera screen leaves it. */
    static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The day that many days from today, as the app's date fields hold it. */
    static String day(int days) {
        return java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + " | ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The drawable resource that the view's background was made from. */
    static int backgroundOf(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }
}
