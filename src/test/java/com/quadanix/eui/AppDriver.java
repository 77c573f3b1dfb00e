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
