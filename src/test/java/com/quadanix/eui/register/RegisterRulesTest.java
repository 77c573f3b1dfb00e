package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.nextScreen;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.IssueForgetStep1PhoneAty;
import com.quadanix.eui.activity.IssueForgetStep2CodeAty;
import com.quadanix.eui.activity.IssueForgetStep4PwdAty;
import com.quadanix.eui.activity.RegistStep3AccountAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.State;

/** The rules the register jobs rest on: form checks, server refusals, the SMS countdown and resend. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest extends RegisterScreenTest {
    @Test
    public void weakOrMissingPasswordIsCaughtBeforeHashing() throws Exception {
        Activity account = AppDriver.launch(RegistStep3AccountAty.class, new Intent().putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_REGIST"));
        type(account, R.id.edt_regist_step3_account_phone, "0938400001");
        type(account, R.id.edt_regist_step3_account_pwd, "aaaa");
        type(account, R.id.edt_regist_step3_account_pwd_confirm, "aaaa");
        tap(account, R.id.btn_regist_step3_account_send);
        assertTrue(AppDriver.dialogShows(account.getString(R.string.issue_forget_step4_length)));
        RegisterTestSupport.dismissDialog();
        type(account, R.id.edt_regist_step3_account_pwd, "");
        type(account, R.id.edt_regist_step3_account_pwd_confirm, "");
        tap(account, R.id.btn_regist_step3_account_send);
        assertTrue(AppDriver.dialogShows(account.getString(R.string.regist_step3_data_password_null)));
    }

    @Test
    public void passwordStrengthLabelsFollowTheStrengthScale() throws Exception {
        Activity account = AppDriver.launch(RegistStep3AccountAty.class, new Intent().putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_REGIST"));
        type(account, R.id.edt_regist_step3_account_pwd, "abc");
        assertEquals(account.getString(R.string.regist_step5_account_password_strength_weak), AppDriver.text(account, R.id.tv_regist_step3_account_strength));
        type(account, R.id.edt_regist_step3_account_pwd, "abc123");
        assertEquals(account.getString(R.string.regist_step5_account_password_strength_good), AppDriver.text(account, R.id.tv_regist_step3_account_strength));
    }

    @Test
    public void forgottenPasswordRefusalsCountdownAndResentCode() throws Exception {
        State.Account account = state.addAccount("0938400002", AppUtils.sha1Hex("old0938"), "Rosa", "Cruz", "A809384002");
        Activity step1 = AppDriver.launch(IssueForgetStep1PhoneAty.class, new Intent());
        int sent = state.outbox.size();
        type(step1, R.id.edt_forget_step1_phone, "0938400002");
        tap(step1, R.id.btn_forget_step1_send);
        assertTrue(AppDriver.dialogShows(step1.getString(R.string.issue_forget_arc_note)));
        RegisterTestSupport.dismissDialog();
        type(step1, R.id.edt_forget_step1_arc, "A809384999");
        tap(step1, R.id.btn_forget_step1_send);
        confirmDialog();
        AppDriver.until(() -> AppDriver.dialogShows("No account has this phone number and residence card."));
        assertTrue(AppDriver.dialogShows("No account has this phone number and residence card."));
        assertEquals(sent, state.outbox.size());
        RegisterTestSupport.dismissDialog();

        type(step1, R.id.edt_forget_step1_arc, "A809384002");
        tap(step1, R.id.btn_forget_step1_send);
        confirmDialog();
        Activity step2 = nextScreen();
        assertEquals(IssueForgetStep2CodeAty.class, step2.getClass());
        State.Sms first = state.lastSms("0938400002");
        tap(step2, R.id.btn_forget_step2_resend);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first.codeID, state.lastSms("0938400002").codeID);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tap(step2, R.id.btn_forget_step2_resend);
        AppDriver.until(() -> !state.lastSms("0938400002").codeID.equals(first.codeID));
        State.Sms second = state.lastSms("0938400002");
        type(step2, R.id.edt_forget_step2_code, first.code.equals(second.code) ? "000000" : first.code);
        tap(step2, R.id.btn_forget_step2_send);
        AppDriver.until(() -> AppDriver.dialogShows("The verification code is wrong."));
        assertTrue(AppDriver.dialogShows("The verification code is wrong."));
        RegisterTestSupport.dismissDialog();
        type(step2, R.id.edt_forget_step2_code, second.code);
        tap(step2, R.id.btn_forget_step2_send);
        assertEquals(IssueForgetStep4PwdAty.class, nextScreen().getClass());
    }
}
