package com.quadanix.eui.vision;

import static com.quadanix.eui.AppDriver.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.RegistPhotoProcessAty;
import com.quadanix.eui.activity.RegistPhotoProcessBackAty;
import com.quadanix.eui.activity.RegistPhotoProcessFrontAty;
import com.quadanix.eui.activity.RegistStep4PersonalPhotoAty;
import com.quadanix.euicv.ui.arcscan.ArcScanNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import io.fotoapparat.Fotoapparat;

/** V2: the registration's card scan, front then back, each side uploaded before the next step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowYuvToRgb.ShadowAllocation.class, ShadowYuvToRgb.ShadowIntrinsic.class})
public class RegistCardScanTest extends VisionTestBase {

    @Test
    public void frontCapturedByTimeAndBackByBarcodesReachThePersonalPhotoStep() throws Exception {
        // The front's text cannot be read: the timers take the second photo, then capture the side.
        Fotoapparat.setSourceImage(CardImages.png(CardImages.sensor(CardImages.front(FRONT_TEXT)), new File(dir, "front.png")));
        TextRecognizer.setText(null);

        Activity front = AppDriver.launch(RegistPhotoProcessFrontAty.class,
                new Intent().putExtra("PHOTO_TYPE", "PHOTO_TYPE_FRONT").putExtra("PHOTO_SHOW_CANCEL", false));
        ArcScanNewActivity scan = (ArcScanNewActivity) next();
        // 3 s and 8 s on the phone: the photo sooner for the test, the capture the same 5 s after it.
        ReflectionHelpers.setField(scan, "photoTakeDelayMs", 500);
        ReflectionHelpers.setField(scan, "timeoutMs", 5500);
        latestDialog().findViewById(app.face.scan.R.id.btn_dialog_ok).performClick();
        untilFinishing(scan);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(scan).getResultCode());
        returnResult(front, scan);

        front.findViewById(R.id.btn_regist_step4_arc_front_photo_send).performClick();
        latestDialog().findViewById(R.id.btn_dialog_confirm_arc_ok).performClick();
        Activity[] started = new Activity[1];
        AppDriver.until(() -> (started[0] = next()) != null);
        RegistPhotoProcessBackAty back = (RegistPhotoProcessBackAty) started[0];
        String tempId = back.getIntent().getStringExtra("DATA_TEMP_ID");
        assertNotNull(server.vision.photos.get(tempId + "/front1"));
        assertNotNull(server.vision.photos.get(tempId + "/front2"));
        assertEquals("", server.vision.cardScans.get(tempId).get("arcIssueDate").getAsString());

        // The back opens at once and its barcodes are read.
        Fotoapparat.setSourceImage(CardImages.png(CardImages.sensor(CardImages.back("YD093901", "AC09390001")), new File(dir, "back.png")));
        ArcScanNewActivity backScan = (ArcScanNewActivity) next();
        untilFinishing(backScan);
        returnResult(back, backScan);

        Thread.sleep(350);
        back.findViewById(R.id.btn_regist_step4_arc_back_photo_send).performClick();
        latestDialog().findViewById(R.id.btn_dialog_confirm_arc_ok).performClick();
        AppDriver.until(() -> (started[0] = next()) != null);
        assertEquals(RegistStep4PersonalPhotoAty.class, started[0].getClass());
        assertEquals(tempId, started[0].getIntent().getStringExtra("DATA_TEMP_ID"));
        JsonObject card = server.vision.cardScans.get(tempId);
        assertEquals("AC09390001", card.get("resudeNum").getAsString());
        assertEquals("YD093901", card.get("arcSequenceNum").getAsString());
        assertEquals("AC09390001", server.vision.registrations.get(tempId));
        assertNotNull(server.vision.photos.get(tempId + "/back1"));
    }

    @Test
    public void oneScreenDrivesBothSidesWithTheDatesRead() throws Exception {
        Fotoapparat.setSourceImage(CardImages.png(CardImages.sensor(CardImages.front(FRONT_TEXT)), new File(dir, "front.png")));
        TextRecognizer.setText(FRONT_TEXT);

        Activity process = AppDriver.launch(RegistPhotoProcessAty.class, new Intent().putExtra("PHOTO_TYPE", "PHOTO_TYPE_FRONT"));
        ArcScanNewActivity scan = (ArcScanNewActivity) next();
        latestDialog().findViewById(app.face.scan.R.id.btn_dialog_ok).performClick();
        untilFinishing(scan);
        Fotoapparat.setSourceImage(CardImages.png(CardImages.sensor(CardImages.back("YD093902", "AC09390002")), new File(dir, "back.png")));
        returnResult(process, scan);

        // The front upload reopens the scanner on the back.
        Activity[] started = new Activity[1];
        AppDriver.until(() -> (started[0] = next()) != null);
        ArcScanNewActivity backScan = (ArcScanNewActivity) started[0];
        untilFinishing(backScan);
        returnResult(process, backScan);

        AppDriver.until(() -> (started[0] = next()) != null);
        assertEquals(RegistStep4PersonalPhotoAty.class, started[0].getClass());
        String tempId = started[0].getIntent().getStringExtra("DATA_TEMP_ID");
        JsonObject card = server.vision.cardScans.get(tempId);
        assertEquals("1990/05/17", card.get("arcBirthday").getAsString());
        assertEquals("2023/01/10", card.get("arcIssueDate").getAsString());
        assertEquals("2026/01/09", card.get("arcExpireDate").getAsString());
        assertEquals("AC09390002", card.get("resudeNum").getAsString());
        assertTrue(process.isFinishing());
    }
}
