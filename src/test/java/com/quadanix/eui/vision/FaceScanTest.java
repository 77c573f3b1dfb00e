package com.quadanix.eui.vision;

import static com.quadanix.eui.AppDriver.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.euicv.R;
import com.quadanix.euicv.ui.facescan.FaceScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.face.frame.ArcInfoVerify;
import io.fotoapparat.Fotoapparat;

/** V5: the live face check, opened for request 320 from the ARC verification form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowYuvToRgb.ShadowAllocation.class, ShadowYuvToRgb.ShadowIntrinsic.class, ShadowFaceDetector.class})
public class FaceScanTest extends VisionTestBase {

    @Test
    public void matchingFaceIsVerifiedAndHandedBackAsThePersonPhoto() throws Exception {
        Bitmap face = CardImages.face(Color.rgb(224, 172, 140));
        JsonObject card = new JsonObject();
        card.addProperty("arcIssueDate", "2023/01/10");
        card.addProperty("arcExpireDate", "2026/01/09");
        card.addProperty("arcSequenceNum", "YD093601");
        // The record's photo is the face around the eyes, as the detector crops it.
        card.addProperty("photo", java.util.Base64.getEncoder().encodeToString(CardImages.jpeg(Bitmap.createBitmap(face, 160, 200, 160, 160))));
        server.remit.cards.put("AC09360001", card);
        Fotoapparat.setSourceImage(CardImages.png(CardImages.frontSensor(face), new File(dir, "face.png")));

        Activity form = AppDriver.launch(RemitARCVerificationAty.class, new Intent());
        form.startActivityForResult(new Intent(form, FaceScanActivity.class)
                .putExtra("action", new ArcInfoVerify("AC09360001", "YD093601", "2026/01/09", "2023/01/10")), 320);
        FaceScanActivity scan = (FaceScanActivity) next();
        latestDialog().findViewById(R.id.btn_dialog_face_scan_ok).performClick();

        AppDriver.until(() -> !scan.isScanning());
        assertEquals(scan.getString(R.string.face_process_verify_success), ((TextView) scan.findViewById(R.id.tv_face_scan_doing)).getText().toString());
        AppDriver.until(scan::isFinishing);
        assertFalse(shadowOf(scan).getResultIntent().getBooleanExtra("useTakePhoto", true));
        returnResult(form, scan);
        assertTrue(com.quadanix.eui.util.ImageFileUtil.getPhotoFileByType(form, "PHOTO_TYPE_PERSON").length() > 0);
    }

    @Test
    public void frameWithoutAFaceKeepsTheCheckWaiting() throws Exception {
        Bitmap wall = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.rgb(200, 205, 210));
        Fotoapparat.setSourceImage(CardImages.png(CardImages.frontSensor(wall), new File(dir, "wall.png")));

        FaceScanActivity scan = (FaceScanActivity) AppDriver.launch(FaceScanActivity.class,
                new Intent().putExtra("action", new ArcInfoVerify("AC09360005", "YD093605", "2026/01/09", "2023/01/10")));
        latestDialog().findViewById(R.id.btn_dialog_face_scan_ok).performClick();
        long end = System.currentTimeMillis() + 1500;
        AppDriver.until(() -> System.currentTimeMillis() > end);

        assertTrue(scan.isScanning());
        assertFalse(scan.isFinishing());
        assertEquals(0, scan.getCaptureCount());
        assertEquals(scan.getString(R.string.face_process_verifing_notice_title), ((TextView) scan.findViewById(R.id.tv_face_scan_process)).getText().toString());
        scan.finish();
    }
}
