package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.nextScreen;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RegistFbStep1PhoneAty;
import com.quadanix.eui.activity.RegistFbStep2CodeAty;
import com.quadanix.eui.activity.RegistFbStep3CompleteAty;
import com.quadanix.eui.activity.RegistFbStep4DataAty;
import com.quadanix.eui.activity.RegistFbStep5CompleteAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.State;

/** A6 register with Facebook; A7 complete the personal data. */
@RunWith(RobolectricTestRunner.class)
public class FacebookRegisterTest extends RegisterScreenTest {
    @Test
    public void facebookLoginDataPhoneCardAndCodeOpenTheAccount() throws Exception {
        Intent facebook = new Intent()
                .putExtra("DATA_FACEBOOK_ACCOUNT", "siti@example.com")
                .putExtra("DATA_FACEBOOK_ID", "FB0938001")
                .putExtra("DATA_FACEBOOK_TOKEN", "EAAB0938")
                .putExtra("DATA_FACEBOOK_FIRSTNAME", "Siti")
                .putExtra("DATA_FACEBOOK_LASTNAME", "Aminah")
                .putExtra("DATA_FACEBOOK_GENDER", "female")
                .putExtra("DATA_FACEBOOK_EMAIL", "siti@example.com");
        Activity phone = AppDriver.launch(RegistFbStep1PhoneAty.class, facebook);
        type(phone, R.id.edt_regist_step1_phone, "0938100001");
        type(phone, R.id.edt_regist_step1_arc, "A809380001");
        RegisterFlowTest.agreeToPolicy(phone, R.id.tv_regist_step1_policy);
        tap(phone, R.id.btn_regist_step1_send);
        confirmDialog();
        Activity code = nextScreen();
        assertEquals(RegistFbStep2CodeAty.class, code.getClass());

        type(code, R.id.edt_regist_step2_code, state.lastSms("0938100001").code);
        tap(code, R.id.btn_regist_step2_send);
        AppDriver.until(() -> AppDriver.dialogShows(code.getString(R.string.dialog_regist_notice_messenger)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancle));
        assertEquals(MainAty.class, AppDriver.next(Duration.ZERO).getClass());
        State.Account created = state.account("0938100001");
        assertEquals("Siti", created.firstName);
        assertEquals("A809380001", created.resudeNum);
        assertNull(created.passwordSha1);
        assertEquals(created.phone, server.register.facebookIds.get("FB0938001"));
        assertEquals(created.phone, state.tokens.get(AppUtils.getDecryptedPreference(code, "token")));
    }

    @Test
    public void personalDataWithAndWithoutAnInvitationCode() throws Exception {
        State.Account inviter = state.addAccount("0938100002", AppUtils.sha1Hex("pass0938"), "Budi", "Santoso", "A809380002");
        String code = server.community.codeOf(inviter);

        State.Account invited = state.addAccount("0938100003", null, "", "", "A809380003");
        Activity data = openDataForm(invited);
        fill(data, "Nur", "Halimah", "");
        tap(data, R.id.btn_regist_fb_send);
        assertTrue(AppDriver.dialogShows(data.getString(R.string.regist_step3_data_nickname_null)));
        RegisterTestSupport.dismissDialog();
        type(data, R.id.edt_regist_fb_nickname, "Nuri");
        type(data, R.id.edt_regist_fb_invitation, code);
        tap(data, R.id.btn_regist_fb_send);
        AppDriver.until(() -> AppDriver.dialogShows("Budi Santoso"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));
        assertEquals(RegistFbStep5CompleteAty.class, nextScreen().getClass());
        assertEquals("Nur", invited.firstName);
        assertEquals("Nuri", server.register.profiles.get(invited.phone).get("nickName").getAsString());
        assertEquals(inviter.phone, server.community.inviterOf(invited.phone));

        State.Account alone = state.addAccount("0938100004", null, "", "", "A809380004");
        Activity second = openDataForm(alone);
        fill(second, "Hoa", "Tran", "Hoa");
        tap(second, R.id.btn_regist_fb_send);
        assertEquals(RegistFbStep5CompleteAty.class, nextScreen().getClass());
        assertEquals("Tran", alone.lastName);
        assertNull(server.community.inviterOf(alone.phone));
    }

    /** Signs the account in and opens the form from the Facebook registration's last screen. */
    private static Activity openDataForm(State.Account account) throws Exception {
        AppDriver.signIn(state, account);
        Activity complete = AppDriver.launch(RegistFbStep3CompleteAty.class, new Intent());
        tap(complete, R.id.btn_fb_regist_step3_data);
        Activity data = AppDriver.next(Duration.ZERO);
        assertEquals(RegistFbStep4DataAty.class, data.getClass());
        return data;
    }

    private static void fill(Activity data, String first, String last, String nick) throws Exception {
        type(data, R.id.edt_regist_fb_firstname, first);
        type(data, R.id.edt_regist_fb_lastname, last);
        type(data, R.id.edt_regist_fb_nickname, nick);
        type(data, R.id.edt_regist_fb_birthday, "1996/08/17");
        tap(data, R.id.rb_regist_fb_female);
    }
}
