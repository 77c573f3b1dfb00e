package com.quadanix.eui.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.quadanix.eui.AppDriver;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** What the register tests share besides AppDriver's taps: the intents started, photos, dates. */
final class RegisterTestSupport extends AppDriver {

    private RegisterTestSupport() {
    }

    /** The screen just started, not yet built: its intent (a camera, a picker started for result). */
    static Intent startedIntent() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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

    /** The drawable resource that the view's background was made from. */
    static int backgroundOf(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
