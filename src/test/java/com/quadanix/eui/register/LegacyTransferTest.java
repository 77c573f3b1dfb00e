package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.nextScreen;
import static com.quadanix.eui.register.RegisterTestSupport.photo;
import static com.quadanix.eui.register.RegisterTestSupport.startedIntent;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.IssueTransferStep2DataAty;
import com.quadanix.eui.activity.IssueTransferStep3AccountAty;
import com.quadanix.eui.activity.IssueTransferStep3FacebookAty;
import com.quadanix.eui.activity.IssueTransferStep3NormalAty;
import com.quadanix.eui.activity.IssueTransferStep4CodeAty;
import com.quadanix.eui.activity.IssueTransferStep5CompleteAty;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import standin.State;

/**
 * A10 the legacy account transfer (card form, then a password or a Facebook login with the new
 * phone, the code, the application); A6's second half, the Facebook login of that transfer.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyTransferTest extends RegisterScreenTest {
    @Test
    public void cardFormThenPasswordAndNewPhoneApplyForTheTransfer() throws Exception {
        State.Account account = state.addAccount("0929200001", AppUtils.sha1Hex("old0929"), "Lina", "Wati", "A809292001");
        Activity choice = cardForm(account, "SN92920010");
        tap(choice, R.id.btn_transfer_Step3_normal);
        Activity normal = AppDriver.next(Duration.ZERO);
        assertEquals(IssueTransferStep3NormalAty.class, normal.getClass());
        type(normal, R.id.edt_transfer_step3_normal_phone, "0929200011");
        type(normal, R.id.edt_transfer_step3_password, "lina2025x");
        type(normal, R.id.edt_transfer_step3_confirm, "lina2025x");
        tap(normal, R.id.btn_transfer_step3_normal_send);
        confirmDialog();
        Activity code = nextScreen();
        assertEquals(IssueTransferStep4CodeAty.class, code.getClass());
        type(code, R.id.edt_transfer_step4_code, state.lastSms("0929200011").code);
        tap(code, R.id.btn_transfer_step4_send);
        assertEquals(IssueTransferStep5CompleteAty.class, nextScreen().getClass());

        JsonObject transfer = transferOf(account);
        assertEquals("PENDING", transfer.get("status").getAsString());
        assertEquals("929200011", transfer.get("cellphone").getAsString());
        assertEquals(AppUtils.sha1Hex("lina2025x"), transfer.get("password").getAsString());
        assertEquals("SN92920010", transfer.get("arcSequenceNum").getAsString());
        assertEquals("1", AppUtils.getDecryptedPreference(code, "isTransferApply"));
    }

    @Test
    public void facebookLoginCancelledStaysThenSignedInAppliesWithTheNewPhone() throws Exception {
        State.Account account = state.addAccount("0929200002", AppUtils.sha1Hex("old0929"), "Rina", "Putri", "A809292002");
        Activity choice = cardForm(account, "SN92920020");

        // A cancelled login (and a failed one) leaves the member on the choice of account.
        LoginManager.setNextCancel();
        tap(choice, R.id.ll_transfer_Step3_facebook);
        assertNull(AppDriver.next(Duration.ZERO));
        LoginManager.setNextError("network");
        tap(choice, R.id.ll_transfer_Step3_facebook);
        assertNull(AppDriver.next(Duration.ZERO));
        assertSame(choice, IssueTransferStep3AccountAty.activity);

        LoginManager.setNextResult("EAAB0929", new JSONObject()
                .put("id", "FB0929002").put("name", "Rina Putri").put("first_name", "Rina")
                .put("last_name", "Putri").put("gender", "female").put("email", "rina@example.com"));
        tap(choice, R.id.ll_transfer_Step3_facebook);
        Activity facebook = AppDriver.next(Duration.ZERO);
        assertEquals(IssueTransferStep3FacebookAty.class, facebook.getClass());
        assertEquals("Rina Putri", ((android.widget.TextView) facebook.findViewById(R.id.tv_transfer_step3_fb_name)).getText().toString());
        type(facebook, R.id.edt_transfer_step3_fb_phone, "0929200012");
        tap(facebook, R.id.btn_transfer_step3_fb_send);
        confirmDialog();
        Activity code = nextScreen();
        assertEquals(IssueTransferStep4CodeAty.class, code.getClass());
        type(code, R.id.edt_transfer_step4_code, state.lastSms("0929200012").code);
        tap(code, R.id.btn_transfer_step4_send);
        assertEquals(IssueTransferStep5CompleteAty.class, nextScreen().getClass());

        JsonObject transfer = transferOf(account);
        assertEquals("PENDING", transfer.get("status").getAsString());
        assertEquals("FB0929002", transfer.get("facebookID").getAsString());
        assertEquals("929200012", transfer.get("cellphone").getAsString());
    }

    /**
     * Opens the card form (from its manifest entry; the terms were signed on step 1), fills the card
     * the immigration office knows, takes both sides and the person, and sends: the choice of
     * account (password or Facebook) opens.
     */
    private static Activity cardForm(State.Account account, String serial) throws Exception {
        JsonObject card = new JsonObject();
        card.addProperty("arcIssueDate", "2024/02/01");
        card.addProperty("arcExpireDate", "2027/01/31");
        card.addProperty("arcSequenceNum", serial);
        server.remit.cards.put(account.resudeNum, card);
        Files.copy(photo("sign").toPath(), ImageFileUtil.getPhotoFileByType(RuntimeEnvironment.getApplication(), "PHOTO_TYPE_SIGN").toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        Activity form = AppDriver.launch(IssueTransferStep2DataAty.class, new Intent());
        type(form, R.id.edt_transfer_step2_arcno, account.resudeNum);
        type(form, R.id.edt_transfer_step2_approve, "2024/02/01");
        type(form, R.id.edt_transfer_step2_endstay, "2027/01/31");
        type(form, R.id.edt_transfer_step2_serial, serial);
        takePhoto(form, R.id.iv_transfer_step2_arc_take_front, "PHOTO_TYPE_FRONT");
        takePhoto(form, R.id.iv_transfer_step2_arc_take_back, "PHOTO_TYPE_BACK");
        takePhoto(form, R.id.iv_transfer_step2_take_person, "PHOTO_TYPE_PERSON");
        assertNotNull(((ImageView) form.findViewById(R.id.iv_transfer_step2_photo_person)).getDrawable());
        tap(form, R.id.btn_transfer_step2_send);
        Activity choice = nextScreen();
        assertEquals(IssueTransferStep3AccountAty.class, choice.getClass());
        return choice;
    }

    /** Taps the side's camera button; the camera hands back its confirmed photo file. */
    static void takePhoto(Activity form, int button, String type) throws Exception {
        tap(form, button);
        Intent camera = startedIntent();
        assertEquals(type, camera.getStringExtra("CameraType"));
        Bundle extras = new Bundle();
        extras.putString("CameraType", type);
        extras.putSerializable("PHOTO_FILE", photo(type));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtras(extras));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JsonObject transferOf(State.Account account) {
        return server.register.transfers.values().stream()
                .filter(t -> t.has("phone") && t.get("phone").getAsString().equals(account.phone)).findFirst().get();
    }
}
