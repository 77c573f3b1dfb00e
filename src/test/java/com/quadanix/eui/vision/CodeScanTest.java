package com.quadanix.eui.vision;

import static com.quadanix.eui.AppDriver.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.eui.camera.CameraScanAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** V7: the ARC number's barcode scanned into the form; V8: a wallet QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class)
public class CodeScanTest extends VisionTestBase {

    @Test
    public void arcNumberBarcodeFillsTheField() throws Exception {
        Activity form = AppDriver.launch(RemitARCVerificationAty.class, new Intent());
        form.findViewById(R.id.iv_arc_verification_arcno_scan).performClick();
        CameraScanAty scan = (CameraScanAty) next();
        scan.onWindowFocusChanged(true);

        PhoneCamera.showFrame(frameWithCode(scan, "AC09360007", BarcodeFormat.CODE_39));
        assertTrue(scan.isFinishing());
        returnResult(form, scan);
        assertEquals("AC09360007", ((EditText) form.findViewById(R.id.edt_arc_verification_arcno)).getText().toString());
    }

    @Test
    public void walletQrCodeReachesThePayScreen() throws Exception {
        AppDriver.signIn(state, state.addAccount("0936000008", "x", "Lan", "Tran", "AC09360008"));
        Activity pay = AppDriver.launch(com.quadanix.eui.activity.MemberWalletPayTypeAty.class, new Intent().putExtra("valueWalletAmount", 500));
        pay.findViewById(R.id.btn_member_wallet_pay_type_scan).performClick();
        CameraScanAty scan = (CameraScanAty) next();
        scan.onWindowFocusChanged(true);

        PhoneCamera.showFrame(frameWithCode(scan, "{\"amount\":120,\"userID\":\"U0936\"}", BarcodeFormat.QR_CODE));
        assertTrue(scan.isFinishing());
        assertEquals("{\"amount\":120,\"userID\":\"U0936\"}", org.robolectric.Shadows.shadowOf(scan).getResultIntent().getStringExtra("strResult"));
        returnResult(pay, scan);
        assertEquals(120, (int) org.robolectric.util.ReflectionHelpers.getField(pay, "payAmount"));
    }

    /** The camera's view: the code drawn over the screen's scan area, turned as the sensor lies. */
    static Bitmap frameWithCode(Activity scan, String value, BarcodeFormat format) {
        android.hardware.Camera.Size size = PhoneCamera.opened.getParameters().getPreviewSize();
        int width = size.height;
        int height = size.width;
        android.view.View area = scan.findViewById(R.id.iv_camera_scan_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        android.util.DisplayMetrics metrics = scan.getResources().getDisplayMetrics();
        Rect crop = new Rect(at[0] * width / metrics.widthPixels, at[1] * height / metrics.heightPixels,
                (at[0] + area.getWidth()) * width / metrics.widthPixels, (at[1] + area.getHeight()) * height / metrics.heightPixels);
        Bitmap upright = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        upright.eraseColor(Color.rgb(90, 90, 90));
        int side = Math.min(crop.width(), crop.height()) * 9 / 10;
        Bitmap code = format == BarcodeFormat.QR_CODE ? CardImages.code(value, format, side, side)
                : CardImages.code(value, format, crop.width() * 9 / 10, crop.height() * 8 / 10);
        new Canvas(upright).drawBitmap(code, crop.centerX() - code.getWidth() / 2f, crop.centerY() - code.getHeight() / 2f, null);
        return CardImages.sensor(upright);
    }
}
