package com.quadanix.eui.vision;

import static com.quadanix.eui.AppDriver.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.vision.text.TextRecognizer;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.euicv.ui.arcscan.ArcScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import io.fotoapparat.Fotoapparat;

/** V1: both sides of the card in one go, from the ARC verification form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowYuvToRgb.ShadowAllocation.class, ShadowYuvToRgb.ShadowIntrinsic.class})
public class ArcScanTest extends VisionTestBase {

    @Test
    public void scanningBothSidesFillsTheVerificationForm() throws Exception {
        File front = CardImages.png(CardImages.sensor(CardImages.front(FRONT_TEXT)), new File(dir, "front.png"));
        File back = CardImages.png(CardImages.sensor(CardImages.back("YD123456", "AC12345678")), new File(dir, "back.png"));
        // First the card held with its title at the frame's top edge, where the title gives no crop.
        String titleAtTop = "ARC\n" + FRONT_TEXT.replace("ARC\n", "");
        Fotoapparat.setSourceImage(CardImages.png(CardImages.sensor(CardImages.front(titleAtTop)), new File(dir, "top.png")));
        TextRecognizer.setText(titleAtTop);

        Activity form = AppDriver.launch(RemitARCVerificationAty.class, new Intent());
        form.findViewById(R.id.ll_arc_verification_auto_scan).performClick();
        ArcScanActivity scan = (ArcScanActivity) next();

        // Once such a frame has been read (its three dates counted), the whole card follows.
        app.scan.CardScanner scanner = org.robolectric.util.ReflectionHelpers.getField(ArcScanActivity.getViewModel(scan), "scanner");
        AppDriver.until(() -> scanner.getTextLines().size() == 3);
        Fotoapparat.setSourceImage(front);
        TextRecognizer.setText(FRONT_TEXT);
        AppDriver.until(() -> scan.getFrontResult().getImage() != null);
        assertEquals("2023/01/10", scan.getFrontResult().getDateOfIssue());
        Fotoapparat.setSourceImage(back);
        AppDriver.until(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(app.face.scan.R.id.btn_dialog_ok).performClick();
        assertTrue(scan.isFinishing());
        returnResult(form, scan);

        assertEquals("AC12345678", ((EditText) form.findViewById(R.id.edt_arc_verification_arcno)).getText().toString());
        assertEquals("YD123456", ((EditText) form.findViewById(R.id.edt_arc_verification_serial)).getText().toString());
        assertEquals("2023/01/10", ((EditText) form.findViewById(R.id.edt_arc_verification_approve)).getText().toString());
        assertEquals("2026/01/09", ((EditText) form.findViewById(R.id.edt_arc_verification_endstay)).getText().toString());
        Bitmap frontCrop = BitmapFactory.decodeFile(((File) shadowOf(scan).getResultIntent().getSerializableExtra("frontImage")).getPath());
        assertTrue(frontCrop.getWidth() < 800 && frontCrop.getHeight() < 480);
    }

    @Test
    public void cardWithoutTheTitleScansUntilTheTimeoutDialog() throws Exception {
        String untitled = FRONT_TEXT.replace("ARC\n", "");
        Fotoapparat.setSourceImage(CardImages.png(CardImages.sensor(CardImages.front(untitled)), new File(dir, "untitled.png")));
        TextRecognizer.setText(untitled);

        ArcScanActivity scan = (ArcScanActivity) AppDriver.launch(ArcScanActivity.class, new Intent());
        // The front side's 10 s, shortened for the test.
        org.robolectric.util.ReflectionHelpers.setField(scan, "timeoutMillis", 1500);
        AppDriver.until(() -> AppDriver.dialogShows(scan.getString(R.string.dialog_arc_front_scaning_faild)));

        assertTrue(AppDriver.dialogShows(scan.getString(R.string.dialog_arc_front_scaning_faild)));
        assertEquals(null, scan.getFrontResult().getImage());
        assertEquals("", scan.getFrontResult().getDateOfIssue());
        scan.finish();
    }
}
