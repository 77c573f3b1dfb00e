package com.quadanix.eui.remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.RegistStep4CompleteAty;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.eui.camera.CameraScanAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

import standin.StandInServer;
import standin.State;

/** R11: the residence card check for remitting, in each mode the server names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardCamera.class)
public class RemitArcTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        RemitScreens.grantPermissions();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CardCamera.picture = jpeg(1600, 1200, new Color(40, 90, 160));
    }

    @Test
    public void cardCheckedWithScannedNumberAndCameraPhotos() throws Exception {
        State.Account account = accountWithCard("0931001101");
        AppUtils.savePreference(RuntimeEnvironment.getApplication(), "verificationARC", "NOT_USE");
        Activity done = AppDriver.launch(RegistStep4CompleteAty.class, new Intent());
        RemitScreens.tap(done, R.id.btn_regist_step4_ok);
        Activity arc = RemitScreens.nextScreen();
        assertEquals(RemitARCVerificationAty.class, arc.getClass());

        RemitScreens.tap(arc, R.id.iv_arc_verification_arcno_scan);
        Activity scan = RemitScreens.nextScreen();
        assertEquals(CameraScanAty.class, scan.getClass());
        gainFocus(scan);
        CardCamera.showFrame(frameShowing("AC31001101", scan));
        RemitScreens.returnResult(arc, scan);
        assertEquals("AC31001101", ((EditText) arc.findViewById(R.id.edt_arc_verification_arcno)).getText().toString());
        fillDates(arc);
        takePhoto(arc, R.id.iv_arc_verification_take_front);
        takePhoto(arc, R.id.iv_arc_verification_take_back);
        takePhoto(arc, R.id.iv_arc_verification_take_person);

        RemitScreens.tap(arc, R.id.btn_arc_verification_send);
        AppDriver.until(() -> AppDriver.dialogShows("Your residence card has been verified."));
        assertTrue(AppDriver.dialogShows("Your residence card has been verified."));
        assertTrue(server.remit.cardVerified.contains(account.phone));
        assertEquals("AC31001101", account.resudeNum);
        assertEquals("AC31001101", AppUtils.getDecryptedPreference(arc, "ARC"));
    }

    /** A signed-in account without a card number, whose card the immigration office knows. */
    static State.Account accountWithCard(String phone) throws Exception {
        State.Account account = server.state.addAccount(phone, "x", "Ana", "Reyes", "");
        AppDriver.signIn(server.state, account);
        JsonObject card = new JsonObject();
        card.addProperty("arcIssueDate", "2024/01/15");
        card.addProperty("arcExpireDate", "2027/01/14");
        card.addProperty("arcSequenceNum", "SN" + phone.substring(2));
        card.addProperty("photo", Base64.getEncoder().encodeToString(jpeg(120, 160, Color.GRAY)));
        server.remit.cards.put("AC" + phone.substring(2), card);
        return account;
    }

    static void fillDates(Activity arc) {
        String phoneTail = ((EditText) arc.findViewById(R.id.edt_arc_verification_arcno)).getText().toString().substring(2);
        ((EditText) arc.findViewById(R.id.edt_arc_verification_approve)).setText("2024/01/15");
        ((EditText) arc.findViewById(R.id.edt_arc_verification_endstay)).setText("2027/01/14");
        ((EditText) arc.findViewById(R.id.edt_arc_verification_serial)).setText("SN" + phoneTail);
    }

    /** Opens the camera from the button, takes the photo and confirms it. */
    static void takePhoto(Activity arc, int button) throws Exception {
        RemitScreens.tap(arc, button);
        Activity camera = RemitScreens.nextScreen();
        assertEquals(CameraTakeAty.class, camera.getClass());
        gainFocus(camera);
        Dialog before = ShadowDialog.getLatestDialog();
        RemitScreens.tap(camera, R.id.btn_camera_take);
        AppDriver.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok).performClick();
        RemitScreens.returnResult(arc, camera);
    }

    /** The window gets the focus once laid out, as on a phone (Robolectric's setup does not). */
    static void gainFocus(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.onWindowFocusChanged(true);
    }

    /**
     * A preview frame (NV21, as the sensor lies: the app turns it a quarter clockwise) with the
     * text as a CODE_128 barcode inside the screen's scan area.
     */
    static byte[] frameShowing(String text, Activity scan) throws Exception {
        Camera.Size size = CardCamera.previewing().getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        View area = scan.findViewById(R.id.iv_camera_scan_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        DisplayMetrics screen = new DisplayMetrics();
        scan.getWindowManager().getDefaultDisplay().getMetrics(screen);
        int left = (int) (at[0] / (float) screen.widthPixels * h);
        int top = (int) (at[1] / (float) screen.heightPixels * w);
        int width = (int) (area.getWidth() / (float) screen.widthPixels * h);
        int height = (int) (area.getHeight() / (float) screen.heightPixels * w);
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Upright, the pixel lies at row x, column h - 1 - y.
                int row = x - top;
                int column = h - 1 - y - left;
                boolean bar = row >= 0 && column >= 0 && row < code.getHeight() && column < code.getWidth()
                        && row < height && column < width && code.get(column, row);
                frame[x + y * w] = (byte) (bar ? 0 : 255);
            }
        }
        return frame;
    }

    static byte[] jpeg(int width, int height, Color colour) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(colour);
        g.fillRect(width / 8, height / 8, width * 3 / 4, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
