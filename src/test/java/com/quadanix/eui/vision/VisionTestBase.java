package com.quadanix.eui.vision;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.vision.text.TextRecognizer;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.ScreenTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import io.fotoapparat.Fotoapparat;

/** What the vision tests share: a folder for pictures, the camera stand-ins reset. */
public abstract class VisionTestBase extends ScreenTest {
    protected File dir;

    /** A card front: the title, then the fields whose keywords the scan looks for, three dates. */
    static final String FRONT_TEXT = "REPUBLIC OF CHINA (TAIWAN)\n"
            + "RESIDENT CARD\n"
            + "ARC\n"
            + "Name NGUYEN VAN AN\n"
            + "Date of birth 1990/05/17\n"
            + "Nationality VIETNAM\n"
            + "Passport No. C1234567\n"
            + "Purpose of residence Employment\n"
            + "Date of issue 2023/01/10\n"
            + "Expiry date 2026/01/09\n"
            + "Residence address Taipei City";

    @Before
    public void prepare() throws Exception {
        dir = Files.createTempDirectory("vision").toFile();
    }

    @After
    public void stopCamera() {
        Fotoapparat.setSourceImage(null);
        TextRecognizer.setText(null);
        // The test's screens are finished but never stopped, so their cameras would go on
        // feeding the next test's frames to them: end their preview threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("fotoapparat-preview")) {
                thread.interrupt();
            }
        }
    }

    /** Waits until the screen is finishing (the camera stand-in runs on its own thread). */
    static void untilFinishing(Activity activity) throws InterruptedException {
        AppDriver.until(activity::isFinishing);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static Activity next() {
        return AppDriver.next(Duration.ZERO);
    }
}
