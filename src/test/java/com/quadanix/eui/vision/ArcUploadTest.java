package com.quadanix.eui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.ArcUploadDataAty;
import com.quadanix.eui.camera.CameraTakeAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.State;

/** V6: the card's two sides and the selfie sent one by one; the fields read from them fill the form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPictureCamera.class})
public class ArcUploadTest extends VisionTestBase {
    /** A card front whose number comes before the passport (the passport is read only once the number is known). */
    private static final String CARD_FRONT = "Republic of China (Taiwan)\n"
            + "Resident Certificate\n"
            + "Name NGUYEN VAN AN\n"
            + "Date of birth 1990/05/17\n"
            + "Nationality VIETNAM\n"
            + "UI No. AC09390003\n"
            + "Passport No. C123456789\n"
            + "Date of issue 2024/01/10\n"
            + "Expiry date 2035/01/09";

    @Test
    public void registrationPhotosFillTheFormAndAMissingCardNumberIsRefused() throws Exception {
        JsonObject registration = new JsonObject();
        server.register.registrations.put("R0939001", registration);
        TextRecognizer.setText(CARD_FRONT);
        Bitmap plainBack = Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888);
        plainBack.eraseColor(Color.rgb(236, 240, 236));

        Activity upload = AppDriver.launch(ArcUploadAty.class, new Intent()
                .putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_REGIST").putExtra("DATA_UPLOAD_TEMP_ID", "R0939001"));
        take(upload, R.id.iv_arc_upload_take_front, CardImages.front(CARD_FRONT));
        uploaded(registration, "photo_ARC_TOP");
        // Nothing can be read on the back; the front's fields stay.
        TextRecognizer.setText(null);
        take(upload, R.id.iv_arc_upload_take_back, plainBack);
        uploaded(registration, "photo_ARC_BOTTOM");
        take(upload, R.id.iv_arc_upload_take_personal, CardImages.face(Color.rgb(224, 172, 140)));
        uploaded(registration, "photo_SELF_PHOTO");

        Thread.sleep(350);
        upload.findViewById(R.id.btn_arc_upload_send).performClick();
        ArcUploadDataAty form = (ArcUploadDataAty) next();
        assertEquals("AC09390003", text(form, R.id.edt_arc_data_confirm_arcno));
        // The passport read (ten characters) reaches the form; its field keeps nine of them.
        assertTrue(form.getIntent().getStringExtra("DATA_ARC_OCR").contains("\"passport\":\"C123456789\""));
        assertEquals("NGUYEN VAN AN", text(form, R.id.edt_arc_data_confirm_arc_name).trim());
        assertEquals("1990/05/17", text(form, R.id.edt_arc_data_confirm_birthday));
        assertEquals("2024/01/10", text(form, R.id.edt_arc_data_confirm_approve));
        assertEquals("2035/01/09", text(form, R.id.edt_arc_data_confirm_expired));

        // The member clears the card number and sends.
        ((EditText) form.findViewById(R.id.edt_arc_data_confirm_arcno)).setText("");
        form.findViewById(R.id.btn_arc_data_confirm_send).performClick();
        assertTrue(AppDriver.dialogShows(form.getString(R.string.arc_data_arcno_hint)));
        assertTrue(!registration.has("resudeNum"));
    }

    @Test
    public void resendStartsWithATempIdForTheMember() throws Exception {
        State.Account account = state.addAccount("0939000002", "x", "Rina", "Wati", "AC39000002");
        AppDriver.signIn(state, account);

        AppDriver.launch(ArcUploadAty.class, new Intent().putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RESEND"));
        AppDriver.until(() -> server.vision.resends.containsValue(account.phone));
        assertTrue(server.vision.resends.containsValue(account.phone));
    }

    /** Waits until the server has the photo and the screen has its reply (the progress closed). */
    private static void uploaded(JsonObject registration, String key) throws InterruptedException {
        AppDriver.until(() -> registration.has(key) && !latestDialog().isShowing());
        assertTrue(registration.has(key));
    }

    /** Taps the side's camera button, takes the picture and keeps it. */
    private void take(Activity upload, int button, Bitmap picture) throws Exception {
        ShadowPictureCamera.install(CardImages.jpeg(button == R.id.iv_arc_upload_take_personal
                ? CardImages.frontSensor(picture) : CardImages.sensor(picture)));
        Thread.sleep(350);
        upload.findViewById(button).performClick();
        CameraTakeAty camera = (CameraTakeAty) next();
        if (button == R.id.iv_arc_upload_take_personal) {
            latestDialog().dismiss();
        } else {
            camera.onWindowFocusChanged(true);
        }
        camera.findViewById(R.id.btn_camera_take).performClick();
        AppDriver.until(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok) != null);
        latestDialog().findViewById(R.id.btn_dialog_arc_confirm_ok).performClick();
        assertTrue(camera.isFinishing());
        returnResult(upload, camera);
    }

    private static String text(Activity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
