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
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.RegistStep4CompleteAty;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.eui.camera.CameraScanAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.State;

/** R11: the residence card check for remitting, in each mode the server names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class RemitArcTest extends ScreenTest {
    @Before
    public void setUp() throws Exception {
        PhoneCamera.picture = jpeg(1600, 1200, new Color(40, 90, 160));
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
        PhoneCamera.showFrame(frameShowing("AC31001101", scan));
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

    @Test
    public void eachModeTheServerNamesVerifiesTheCardAndAMissingNumberIsNamed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "card-photo.jpg");
        Files.write(photo.toPath(), jpeg(800, 600, Color.DARK_GRAY));
        String[][] modes = {{"ORIGINAL", ""}, {"APP", "immigration/arcQuery"}, {"WEB", "immigration/arcWeb"}};
        for (int i = 0; i < modes.length; i++) {
            State.Account account = accountWithCard("093100112" + i);
            AppUtils.savePreference(app, "verificationARC", modes[i][0]);
            AppUtils.savePreference(app, "verificationUrl", modes[i][1].isEmpty() ? "" : AppConstants.SERVER_URL + modes[i][1]);
            Activity arc = AppDriver.launch(RemitARCVerificationAty.class, new Intent());
            String number = "AC" + account.phone.substring(1);
            if (i == 0) {
                RemitScreens.tap(arc, R.id.btn_arc_verification_send);
                assertTrue(AppDriver.dialogShows(app.getString(R.string.issue_transfer_step2_arcno_null)));
            }
            ((EditText) arc.findViewById(R.id.edt_arc_verification_arcno)).setText(number);
            fillDates(arc);
            cameraReturns(arc, R.id.iv_arc_verification_take_front, "PHOTO_TYPE_FRONT", photo);
            cameraReturns(arc, R.id.iv_arc_verification_take_back, "PHOTO_TYPE_BACK", photo);
            cameraReturns(arc, R.id.iv_arc_verification_take_person, "PHOTO_TYPE_PERSON", photo);
            if (modes[i][0].equals("WEB")) {
                assertEquals(View.VISIBLE, arc.findViewById(R.id.ll_arc_verification_code_area).getVisibility());
                ((EditText) arc.findViewById(R.id.edt_arc_verification_code)).setText("K7P2Q");
            }
            RemitScreens.tap(arc, R.id.btn_arc_verification_send);
            if (modes[i][0].equals("WEB")) {
                pageAnswers(arc, number, "K7P2Q");
            }
            AppDriver.until(() -> AppDriver.dialogShows("Your residence card has been verified."));
            assertTrue(modes[i][0], AppDriver.dialogShows("Your residence card has been verified."));
            assertTrue(server.remit.cardVerified.contains(account.phone));
            assertEquals(number, AppUtils.getDecryptedPreference(arc, "ARC"));
        }
    }

    @Test
    public void serialEditedWhileTheScanCheckIsOnItsWayIsCheckedAgainOnSend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "card-photo.jpg");
        Files.write(photo.toPath(), jpeg(800, 600, Color.DARK_GRAY));
        accountWithCard("0931001130");
        AppUtils.savePreference(app, "verificationARC", "NOT_USE");
        Activity arc = AppDriver.launch(RemitARCVerificationAty.class, new Intent());
        cameraReturns(arc, R.id.iv_arc_verification_take_front, "PHOTO_TYPE_FRONT", photo);
        cameraReturns(arc, R.id.iv_arc_verification_take_back, "PHOTO_TYPE_BACK", photo);
        cameraReturns(arc, R.id.iv_arc_verification_take_person, "PHOTO_TYPE_PERSON", photo);

        RemitScreens.tap(arc, R.id.ll_arc_verification_auto_scan);
        Intent scan = shadowOf(arc).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        Intent card = new Intent();
        card.putExtra("arc", "AC31001130");
        card.putExtra("serial", "SN31001130");
        card.putExtra("dateOfIssue", "2024/01/15");
        card.putExtra("dateOfExpiry", "2027/01/14");
        shadowOf(arc).receiveResult(scan, Activity.RESULT_OK, card);
        // The user changes the serial before the scan's silent check has come back, then it comes.
        ((EditText) arc.findViewById(R.id.edt_arc_verification_serial)).setText("SN31001131");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        RemitScreens.tap(arc, R.id.btn_arc_verification_send);
        assertTrue(AppDriver.dialog(app.getString(R.string.arc_verification_data_error)));
    }

    /** The camera screen that the button opens returns the confirmed photo's file. */
    static void cameraReturns(Activity arc, int button, String type, File photo) throws Exception {
        RemitScreens.tap(arc, button);
        Intent camera = shadowOf(arc).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent result = new Intent();
        result.putExtra("CameraType", type);
        result.putExtra("PHOTO_FILE", photo);
        shadowOf(arc).receiveResult(camera, Activity.RESULT_OK, result);
    }

    /**
     * The office's page in the WebView (which runs no script here): its form gets what the screen
     * filled in, and its result goes to the screen's HTMLOUT bridge as the page's script hands it.
     */
    static void pageAnswers(Activity arc, String number, String code) throws Exception {
        WebView web = arc.findViewById(R.id.wv_arc_verification_web);
        assertEquals(AppConstants.SERVER_URL + "immigration/arcWeb", shadowOf(web).getLastLoadedUrl());
        JsonObject form = new JsonObject();
        form.addProperty("IDNO", number);
        form.addProperty("APPROVE_DATE", ((EditText) arc.findViewById(R.id.edt_arc_verification_approve)).getText().toString());
        form.addProperty("END_STAY_PERIOD", ((EditText) arc.findViewById(R.id.edt_arc_verification_endstay)).getText().toString());
        form.addProperty("BARCODE_NO", ((EditText) arc.findViewById(R.id.edt_arc_verification_serial)).getText().toString());
        form.addProperty("TextBox1", code);
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.SERVER_URL + "immigration/arcWeb").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher result = Pattern.compile("id='lblResult'>([^<]*)<").matcher(page);
        Matcher image = Pattern.compile("id='Image1' src='([^']*)'").matcher(page);
        assertTrue(result.find() && image.find());
        Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method processHtml = bridge.getClass().getDeclaredMethod("processHTML", String.class, String.class);
        processHtml.setAccessible(true);
        // The WebView calls the bridge on a thread of its own.
        Executors.newSingleThreadExecutor().submit(() -> processHtml.invoke(bridge, result.group(1), image.group(1))).get();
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
        Camera.Size size = PhoneCamera.opened.getParameters().getPreviewSize();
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
