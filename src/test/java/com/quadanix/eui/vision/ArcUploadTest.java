package com.quadanix.eui.vision;

import static com.quadanix.eui.AppDriver.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.vision.text.TextRecognizer;
import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.ArcUploadDataAty;
import com.quadanix.eui.activity.IssueAty;
import com.quadanix.eui.activity.IssueTransferStep1PolicyAty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RegistStep3AccountAty;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.State;

/**
 * V6: the card's two sides and the selfie sent one by one (registration, account transfer, resend)
 * or the sides sent back retaken (return); the fields read from them fill the form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCamera.class)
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
        // The expiry picker opened on a 31st and finished keeps the 31st.
        ((EditText) form.findViewById(R.id.edt_arc_data_confirm_expired)).setText("2035/01/31");
        form.findViewById(R.id.edt_arc_data_confirm_expired).performClick();
        latestDialog().findViewById(R.id.tx_finish).performClick();
        assertEquals("2035/01/31", text(form, R.id.edt_arc_data_confirm_expired));

        // The member clears the card number and sends.
        ((EditText) form.findViewById(R.id.edt_arc_data_confirm_arcno)).setText("");
        form.findViewById(R.id.btn_arc_data_confirm_send).performClick();
        assertTrue(AppDriver.dialogShows(form.getString(R.string.arc_data_arcno_hint)));
        assertTrue(!registration.has("resudeNum"));
    }

    @Test
    public void resendFromTheMemberTabFillsTheFormAndTheAccountTakesTheCard() throws Exception {
        State.Account account = state.addAccount("0928000001", AppUtils.sha1Hex("pass0928"), "Rina", "Wati", "AC09280007");
        AppDriver.signIn(state, account);
        MainAty main = (MainAty) AppDriver.launch(MainAty.class, new Intent());
        main.findViewById(R.id.main_tab_member).performClick();
        AppDriver.until(() -> main.findViewById(R.id.ll_member_arc_verify) != null
                && main.findViewById(R.id.ll_member_arc_verify).getVisibility() == View.VISIBLE);
        Thread.sleep(350);
        main.findViewById(R.id.ll_member_arc_verify).performClick();
        ArcUploadAty upload = (ArcUploadAty) next();
        AppDriver.until(() -> locked(() -> server.vision.resends.containsValue(account.phone)) && !latestDialog().isShowing());
        String tempAuthId = locked(() -> server.vision.resends.entrySet().stream()
                .filter(e -> e.getValue().equals(account.phone)).findFirst().get().getKey());

        // A card issued over sixteen years ago: the birth date, read first, stays the birth date.
        sendPhotos(upload, cardFront("AC09280016").replace("2024/01/10", "2005/01/10"),
                key -> locked(() -> server.vision.photos.containsKey(tempAuthId + "/" + key)));
        ArcUploadDataAty form = (ArcUploadDataAty) next();
        assertEquals("AC09280016", text(form, R.id.edt_arc_data_confirm_arcno));
        assertEquals("1990/05/17", text(form, R.id.edt_arc_data_confirm_birthday));
        assertEquals("2005/01/10", text(form, R.id.edt_arc_data_confirm_approve));
        assertEquals("C12345678", text(form, R.id.edt_arc_data_confirm_passport));
        assertEquals(expiry(), text(form, R.id.edt_arc_data_confirm_expired));

        clearedNumberIsRefused(form);
        ((EditText) form.findViewById(R.id.edt_arc_data_confirm_arcno)).setText("AC09280016");
        Thread.sleep(350);
        form.findViewById(R.id.btn_arc_data_confirm_send).performClick();
        AppDriver.until(() -> AppDriver.dialogShows("Your residence card has been sent for review."));
        assertTrue(upload.isFinishing());
        assertEquals("AC09280016", account.resudeNum);
        assertEquals("C12345678", locked(() -> server.vision.resent.get(tempAuthId).get("passport").getAsString()));
    }

    @Test
    public void accountTransferPhotosFillTheFormOfTheTransfer() throws Exception {
        State.Account account = state.addAccount("0928000002", AppUtils.sha1Hex("pass0928"), "Dewi", "Sari", "AC09280025");
        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        Thread.sleep(350);
        login.findViewById(R.id.ll_login_issue).performClick();
        IssueAty issue = (IssueAty) next();
        Thread.sleep(350);
        issue.findViewById(R.id.btn_issue_transfer).performClick();
        IssueTransferStep1PolicyAty policy = (IssueTransferStep1PolicyAty) next();
        Thread.sleep(350);
        policy.findViewById(R.id.iv_transfer_step1_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CardImages.png(CardImages.face(Color.BLACK), ImageFileUtil.getPhotoFileByType(policy, "PHOTO_TYPE_SIGN"));
        shadowOf(policy).receiveResult(signing, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(350);
        policy.findViewById(R.id.btn_transfer_step1_send).performClick();
        Activity[] opened = new Activity[1];
        AppDriver.until(() -> (opened[0] = next()) != null);
        ArcUploadAty upload = (ArcUploadAty) opened[0];
        JsonObject transfer = locked(() -> server.register.transfers.get(upload.getIntent().getStringExtra("DATA_UPLOAD_TEMP_ID")));

        sendPhotos(upload, cardFront("AC09280025"), key -> locked(() -> transfer.has("photo_" + key)));
        ArcUploadDataAty form = (ArcUploadDataAty) next();
        assertEquals("AC09280025", text(form, R.id.edt_arc_data_confirm_arcno));
        assertEquals("2024/01/10", text(form, R.id.edt_arc_data_confirm_approve));

        clearedNumberIsRefused(form);
        ((EditText) form.findViewById(R.id.edt_arc_data_confirm_arcno)).setText("AC09280025");
        Thread.sleep(350);
        form.findViewById(R.id.btn_arc_data_confirm_send).performClick();
        AppDriver.until(() -> (opened[0] = next()) != null);
        assertEquals(RegistStep3AccountAty.class, opened[0].getClass());
        assertEquals(account.phone, locked(() -> transfer.get("phone").getAsString()));
        assertEquals(expiry(), locked(() -> transfer.get("arcExpireDate").getAsString()));
    }

    /** Nothing in the app opens the return mode (RemitDialog's ARC_REUPLOAD is never given): its manifest entry's intent. */
    @Test
    public void returnedSidesAreRetakenAndSentTogether() throws Exception {
        State.Account account = state.addAccount("0928000003", AppUtils.sha1Hex("pass0928"), "Sari", "Ayu", "AC09280034");
        byte[] front = CardImages.jpeg(CardImages.front(cardFront("AC09280034")));
        String id;
        synchronized (state) {
            id = server.vision.sendBack(account, front, null, null);
        }
        AppDriver.signIn(state, account);
        ArcUploadAty upload = (ArcUploadAty) AppDriver.launch(ArcUploadAty.class,
                new Intent().putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RETURN"));
        AppDriver.until(() -> upload.findViewById(R.id.tv_arc_upload_photo_back_reject).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, upload.findViewById(R.id.iv_arc_upload_take_front).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.iv_arc_upload_take_personal).getVisibility());

        Bitmap back = Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.rgb(236, 240, 236));
        take(upload, R.id.iv_arc_upload_take_back, back);
        take(upload, R.id.iv_arc_upload_take_personal, CardImages.face(Color.rgb(224, 172, 140)));
        Thread.sleep(350);
        upload.findViewById(R.id.btn_arc_upload_send).performClick();
        AppDriver.until(() -> AppDriver.dialogShows("Your photos have been sent for review."));
        assertEquals("PENDING", locked(() -> server.vision.returns.get(account.phone).get("status").getAsString()));
        assertTrue(locked(() -> server.vision.photos.get(id + "/resudePhoto") == front
                && server.vision.photos.containsKey(id + "/resudePhotoBack") && server.vision.photos.containsKey(id + "/photo")));
    }

    /** The card's front read, then its plain back and the selfie, each sent and answered; then send. */
    private void sendPhotos(Activity upload, String frontText, java.util.function.Predicate<String> sent) throws Exception {
        TextRecognizer.setText(frontText);
        take(upload, R.id.iv_arc_upload_take_front, CardImages.front(frontText));
        AppDriver.until(() -> sent.test("ARC_TOP") && !latestDialog().isShowing());
        TextRecognizer.setText(null);
        Bitmap back = Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888);
        back.eraseColor(Color.rgb(236, 240, 236));
        take(upload, R.id.iv_arc_upload_take_back, back);
        AppDriver.until(() -> sent.test("ARC_BOTTOM") && !latestDialog().isShowing());
        take(upload, R.id.iv_arc_upload_take_personal, CardImages.face(Color.rgb(224, 172, 140)));
        AppDriver.until(() -> sent.test("SELF_PHOTO") && !latestDialog().isShowing());
        assertTrue(sent.test("SELF_PHOTO"));
        Thread.sleep(350);
        upload.findViewById(R.id.btn_arc_upload_send).performClick();
    }

    /** The member clears the card number and sends: the app's message. */
    private static void clearedNumberIsRefused(Activity form) throws InterruptedException {
        ((EditText) form.findViewById(R.id.edt_arc_data_confirm_arcno)).setText("");
        Thread.sleep(350);
        form.findViewById(R.id.btn_arc_data_confirm_send).performClick();
        assertTrue(AppDriver.dialogShows(form.getString(R.string.arc_data_arcno_hint)));
        latestDialog().dismiss();
    }

    /** A card front with the number, issued 2024/01/10, expiring {@link #expiry()}. */
    private static String cardFront(String arc) {
        return CARD_FRONT.replace("AC09390003", arc).replace("2035/01/09", expiry());
    }

    private static String expiry() {
        return LocalDate.now().plusDays(400).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    /** Reads the server's records under its lock. */
    private static <T> T locked(java.util.function.Supplier<T> read) {
        synchronized (state) {
            return read.get();
        }
    }

    /** Waits until the server has the photo and the screen has its reply (the progress closed). */
    private static void uploaded(JsonObject registration, String key) throws InterruptedException {
        AppDriver.until(() -> registration.has(key) && !latestDialog().isShowing());
        assertTrue(registration.has(key));
    }

    /** Taps the side's camera button, takes the picture and keeps it. */
    private void take(Activity upload, int button, Bitmap picture) throws Exception {
        PhoneCamera.picture = CardImages.jpeg(button == R.id.iv_arc_upload_take_personal
                ? CardImages.frontSensor(picture) : CardImages.sensor(picture));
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
