package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.nextScreen;
import static com.quadanix.eui.register.RegisterTestSupport.photo;
import static com.quadanix.eui.register.RegisterTestSupport.returnResult;
import static com.quadanix.eui.register.RegisterTestSupport.startedIntent;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.ArcUploadDataAty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RegistStep1PhoneAty;
import com.quadanix.eui.activity.RegistStep1PolicyAty;
import com.quadanix.eui.activity.RegistStep2CodeAty;
import com.quadanix.eui.activity.RegistStep3DataAty;
import com.quadanix.eui.activity.RegistStep2PolicyAgreementAty;
import com.quadanix.eui.activity.RegistStep3AccountAty;
import com.quadanix.eui.activity.RegistStep4CodeAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.State;

/** A4 register with the ARC card first; A5 register by phone (the legacy flow). */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest extends RegisterScreenTest {
    @Test
    public void registerWithCardPhotosDataPhoneAndCodeLogsIn() throws Exception {
        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        int opened = server.register.registrations.size();
        tap(login, R.id.btn_login_regist);
        Activity policy = AppDriver.next(Duration.ZERO);
        assertEquals(RegistStep1PolicyAty.class, policy.getClass());
        AppDriver.until(() -> server.register.registrations.size() > opened);

        tap(policy, R.id.btn_regist_step1_begin);
        Activity agreement = AppDriver.next(Duration.ZERO);
        assertEquals(RegistStep2PolicyAgreementAty.class, agreement.getClass());
        agreement.findViewById(R.id.wv_regist_step2_agreement_content).scrollTo(0, 5000);
        tap(agreement, R.id.btn_regist_step2_agreement_agree);
        returnResult(policy, agreement);
        tap(policy, R.id.btn_regist_step1_begin);
        Activity upload = AppDriver.next(Duration.ZERO);
        assertEquals(ArcUploadAty.class, upload.getClass());

        takePhoto(upload, R.id.iv_arc_upload_take_front, "PHOTO_TYPE_FRONT");
        takePhoto(upload, R.id.iv_arc_upload_take_back, "PHOTO_TYPE_BACK");
        takePhoto(upload, R.id.iv_arc_upload_take_personal, "PHOTO_TYPE_PERSON");
        tap(upload, R.id.btn_arc_upload_send);
        Activity cardData = AppDriver.next(Duration.ZERO);
        assertEquals(ArcUploadDataAty.class, cardData.getClass());

        type(cardData, R.id.edt_arc_data_confirm_arcno, "A809370008");
        type(cardData, R.id.edt_arc_data_confirm_passport, "P0937001");
        type(cardData, R.id.edt_arc_data_confirm_arc_name, "Rina Dewi");
        type(cardData, R.id.edt_arc_data_confirm_birthday, "1995/04/12");
        type(cardData, R.id.edt_arc_data_confirm_approve, "2024/01/10");
        type(cardData, R.id.edt_arc_data_confirm_expired, RegisterTestSupport.day(300));
        tap(cardData, R.id.btn_arc_data_confirm_send);
        Activity account = nextScreen();
        assertEquals(RegistStep3AccountAty.class, account.getClass());

        type(account, R.id.edt_regist_step3_account_phone, "0937100001");
        type(account, R.id.edt_regist_step3_account_pwd, "rina2024");
        type(account, R.id.edt_regist_step3_account_pwd_confirm, "rina2025");
        tap(account, R.id.btn_regist_step3_account_send);
        assertTrue(AppDriver.dialogShows(account.getString(R.string.regist_step3_data_password_different)));
        RegisterTestSupport.dismissDialog();
        type(account, R.id.edt_regist_step3_account_pwd_confirm, "rina2024");
        tap(account, R.id.btn_regist_step3_account_send);
        confirmDialog();
        Activity code = nextScreen();
        assertEquals(RegistStep4CodeAty.class, code.getClass());

        type(code, R.id.edt_regist_step4_opt_code, state.lastSms("0937100001").code);
        tap(code, R.id.btn_regist_step4_opt_send);
        Activity main = nextScreen();
        assertEquals(MainAty.class, main.getClass());
        State.Account created = state.account("0937100001");
        assertEquals(AppUtils.sha1Hex("rina2024"), created.passwordSha1);
        assertEquals("A809370008", created.resudeNum);
        assertEquals("RINA", created.firstName);
        assertEquals(created.phone, state.tokens.get(AppUtils.getDecryptedPreference(main, "token")));
    }

    @Test
    public void registerByPhoneWithCodeAndPersonalData() throws Exception {
        Activity phone = AppDriver.launch(RegistStep1PhoneAty.class, new Intent());
        type(phone, R.id.edt_regist_step1_phone, "0937100002");
        type(phone, R.id.edt_regist_step1_arc, "A809370017");
        agreeToPolicy(phone, R.id.tv_regist_step1_policy);
        assertEquals(R.drawable.bg_btn_red_8, RegisterTestSupport.backgroundOf(phone, R.id.btn_regist_step1_send));
        tap(phone, R.id.btn_regist_step1_send);
        confirmDialog();
        Activity code = nextScreen();
        assertEquals(RegistStep2CodeAty.class, code.getClass());

        type(code, R.id.edt_regist_step2_code, state.lastSms("0937100002").code);
        tap(code, R.id.btn_regist_step2_send);
        Activity data = nextScreen();
        assertEquals(RegistStep3DataAty.class, data.getClass());
        type(data, R.id.edt_regist_step3_firstname, "Tuan");
        type(data, R.id.edt_regist_step3_pwd, "tuan2024");
        type(data, R.id.edt_regist_step3_pwd_confirm, "tuan2024");
        tap(data, R.id.btn_regist_step3_send);
        AppDriver.until(() -> AppDriver.dialogShows(data.getString(R.string.dialog_regist_notice_without_messenger)));
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancle));
        assertEquals(MainAty.class, AppDriver.next(Duration.ZERO).getClass());
        State.Account created = state.account("0937100002");
        assertEquals(AppUtils.sha1Hex("tuan2024"), created.passwordSha1);
        assertEquals("A809370017", created.resudeNum);
        assertEquals(created.phone, state.tokens.get(AppUtils.getDecryptedPreference(data, "token")));
    }

    /** Taps the policy link, reads the terms to their end and agrees; the screen gets the answer. */
    static void agreeToPolicy(Activity screen, int link) throws Exception {
        tap(screen, link);
        Activity agreement = AppDriver.next(Duration.ZERO);
        assertEquals(RegistStep2PolicyAgreementAty.class, agreement.getClass());
        agreement.findViewById(R.id.wv_regist_step2_agreement_content).scrollTo(0, 5000);
        tap(agreement, R.id.btn_regist_step2_agreement_agree);
        returnResult(screen, agreement);
    }

    /** Taps the side's camera button; the camera screen hands back its photo of that side. */
    private static void takePhoto(Activity upload, int button, String type) throws Exception {
        tap(upload, button);
        Intent camera = startedIntent();
        assertEquals(type, camera.getStringExtra("CameraType"));
        Bundle extras = new Bundle();
        extras.putString("CameraType", type);
        extras.putSerializable("PHOTO_FILE", photo(type));
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtras(extras));
        String key = "photo_" + (type.equals("PHOTO_TYPE_FRONT") ? "ARC_TOP" : type.equals("PHOTO_TYPE_BACK") ? "ARC_BOTTOM" : "SELF_PHOTO");
        AppDriver.until(() -> server.register.registrations.values().stream().anyMatch(r -> r.has(key) && !r.has("resudeNum")));
        // the server has the photo; the screen takes its reply when its progress dialog closes
        AppDriver.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
