package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.backgroundOf;
import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.IssueTransferStep1PolicyAty;
import com.quadanix.eui.activity.IssueTransferStep2DataAty;
import com.quadanix.eui.activity.RegistStep1PhoneAty;
import com.quadanix.eui.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;


/** A5's card-number rule on registration; the legacy transfer form's terms, photo and card checks. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest extends RegisterScreenTest {
    @Test
    public void arcNumberOfTheWrongLengthKeepsSendOffAndIsRefused() throws Exception {
        Activity phone = AppDriver.launch(RegistStep1PhoneAty.class, new Intent());
        type(phone, R.id.edt_regist_step1_phone, "0929300001");
        type(phone, R.id.edt_regist_step1_arc, "A80929300");
        RegisterFlowTest.agreeToPolicy(phone, R.id.tv_regist_step1_policy);
        assertEquals(R.drawable.bg_btn_gary_8, backgroundOf(phone, R.id.btn_regist_step1_send));

        // Longer input is cut to ten characters (upper case), which turns the button on.
        type(phone, R.id.edt_regist_step1_arc, "a809293001x");
        assertEquals("A809293001", ((EditText) phone.findViewById(R.id.edt_regist_step1_arc)).getText().toString());
        assertEquals(R.drawable.bg_btn_red_8, backgroundOf(phone, R.id.btn_regist_step1_send));

        // The grey button is only a look: a tap still asks, and the server refuses the short number.
        type(phone, R.id.edt_regist_step1_arc, "A80929300");
        assertEquals(R.drawable.bg_btn_gary_8, backgroundOf(phone, R.id.btn_regist_step1_send));
        tap(phone, R.id.btn_regist_step1_send);
        confirmDialog();
        AppDriver.until(() -> AppDriver.dialogShows("The residence card number has 10 characters."));
        assertTrue(AppDriver.dialogShows("The residence card number has 10 characters."));
        assertNull(AppDriver.next(Duration.ZERO));
        assertNull(state.lastSms("0929300001"));
    }

    @Test
    public void transferFormNeedsTheSignedTermsAllPhotosAndAKnownCard() throws Exception {
        File sign = ImageFileUtil.getPhotoFileByType(RuntimeEnvironment.getApplication(), "PHOTO_TYPE_SIGN");
        sign.delete();
        Activity unsigned = AppDriver.launch(IssueTransferStep2DataAty.class, new Intent());
        assertTrue(AppDriver.dialogShows(unsigned.getString(R.string.policy_signature_null)));
        confirmDialog();
        assertEquals(IssueTransferStep1PolicyAty.class, AppDriver.next(Duration.ZERO).getClass());
        assertTrue(unsigned.isFinishing());
        ShadowDialog.reset();

        Files.copy(RegisterTestSupport.photo("sign").toPath(), sign.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Activity form = AppDriver.launch(IssueTransferStep2DataAty.class, new Intent());
        type(form, R.id.edt_transfer_step2_arcno, "A809293002");
        type(form, R.id.edt_transfer_step2_approve, "2024/02/01");
        type(form, R.id.edt_transfer_step2_endstay, "2027/01/31");
        type(form, R.id.edt_transfer_step2_serial, "SN92930020");
        assertFalse(AppDriver.dialogShows(form.getString(R.string.policy_signature_null)));
        tap(form, R.id.btn_transfer_step2_send);
        assertTrue(AppDriver.dialogShows(form.getString(R.string.issue_transfer_step2_front_null)));
        RegisterTestSupport.dismissDialog();

        // All photos, but a card the immigration office does not know: no transfer opens.
        int transfers = server.register.transfers.size();
        LegacyTransferTest.takePhoto(form, R.id.iv_transfer_step2_arc_take_front, "PHOTO_TYPE_FRONT");
        LegacyTransferTest.takePhoto(form, R.id.iv_transfer_step2_arc_take_back, "PHOTO_TYPE_BACK");
        LegacyTransferTest.takePhoto(form, R.id.iv_transfer_step2_take_person, "PHOTO_TYPE_PERSON");
        tap(form, R.id.btn_transfer_step2_send);
        AppDriver.until(() -> AppDriver.dialogShows(form.getString(R.string.arc_verification_data_error)));
        assertTrue(AppDriver.dialogShows(form.getString(R.string.arc_verification_data_error)));
        assertNull(AppDriver.next(Duration.ZERO));
        assertEquals(transfers, server.register.transfers.size());
    }
}
