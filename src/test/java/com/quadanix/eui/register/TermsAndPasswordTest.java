package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.nextScreen;
import static com.quadanix.eui.register.RegisterTestSupport.returnResult;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.IssueAty;
import com.quadanix.eui.activity.IssueForgetStep1PhoneAty;
import com.quadanix.eui.activity.IssueForgetStep2CodeAty;
import com.quadanix.eui.activity.IssueForgetStep3VerificationAty;
import com.quadanix.eui.activity.IssueForgetStep4PwdAty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RegistStep1PhoneAty;
import com.quadanix.eui.activity.RegistStep2PolicyAgreementAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.State;

/** A8 read and accept the terms (first time, and again after a change); A9 reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class TermsAndPasswordTest extends RegisterScreenTest {
    @Test
    public void termsAreAgreedAfterReadingToTheEndAndAgainWhenTheyChange() throws Exception {
        Activity phone = AppDriver.launch(RegistStep1PhoneAty.class, new Intent());
        tap(phone, R.id.tv_regist_step1_policy);
        Activity agreement = AppDriver.next(Duration.ZERO);
        tap(agreement, R.id.btn_regist_step2_agreement_agree);
        assertEquals(agreement.getString(R.string.regist_step2_agreement_scroll), ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());
        agreement.findViewById(R.id.wv_regist_step2_agreement_content).scrollTo(0, 5000);
        tap(agreement, R.id.btn_regist_step2_agreement_agree);
        returnResult(phone, agreement);
        assertTrue(((CheckBox) phone.findViewById(R.id.ckb_regist_step1_policy)).isChecked());

        State.Account account = state.addAccount("0938200001", AppUtils.sha1Hex("pass0938"), "Ana", "Reyes", "A809382001");
        AppDriver.signIn(state, account);
        String before = state.policyID;
        state.policyID = "TERMS-0938";
        try {
            Activity main = AppDriver.launch(MainAty.class, new Intent());
            AppDriver.until(() -> AppDriver.dialogShows(main.getString(R.string.home_agree_new_policy)));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok));
            Activity again = AppDriver.next(Duration.ZERO);
            assertEquals(RegistStep2PolicyAgreementAty.class, again.getClass());
            again.findViewById(R.id.wv_regist_step2_agreement_content).scrollTo(0, 5000);
            tap(again, R.id.btn_regist_step2_agreement_agree);
            AppDriver.until(again::isFinishing);
            assertEquals("TERMS-0938", account.agreedPolicyID);
        } finally {
            state.policyID = before;
        }
    }

    @Test
    public void unreadButtonMarksAPageThatFitsTheViewAsReadSoItCanBeAgreed() throws Exception {
        Activity phone = AppDriver.launch(RegistStep1PhoneAty.class, new Intent());
        tap(phone, R.id.tv_regist_step1_policy);
        Activity agreement = AppDriver.next(Duration.ZERO);
        // The page here fits the view: no scroll event comes, only the tap on "unread".
        tap(agreement, R.id.btn_regist_step2_agreement_unread);
        tap(agreement, R.id.btn_regist_step2_agreement_agree);
        assertTrue(agreement.isFinishing());
        returnResult(phone, agreement);
        assertTrue(((CheckBox) phone.findViewById(R.id.ckb_regist_step1_policy)).isChecked());
    }

    @Test
    public void forgottenPasswordIsResetAfterCodeAndPhotoCheck() throws Exception {
        State.Account account = state.addAccount("0938200002", AppUtils.sha1Hex("old0938"), "Minh", "Le", "A809382002");
        account.devices.add("another phone");
        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        tap(login, R.id.ll_login_issue);
        Activity issue = AppDriver.next(Duration.ZERO);
        assertEquals(IssueAty.class, issue.getClass());
        tap(issue, R.id.btn_issue_forget);
        Activity step1 = AppDriver.next(Duration.ZERO);
        assertEquals(IssueForgetStep1PhoneAty.class, step1.getClass());
        type(step1, R.id.edt_forget_step1_phone, "0938200002");
        type(step1, R.id.edt_forget_step1_arc, "A809382002");
        tap(step1, R.id.btn_forget_step1_send);
        confirmDialog();
        Activity step2 = nextScreen();
        assertEquals(IssueForgetStep2CodeAty.class, step2.getClass());

        type(step2, R.id.edt_forget_step2_code, state.lastSms("0938200002").code);
        tap(step2, R.id.btn_forget_step2_send);
        Activity step3 = nextScreen();
        assertEquals(IssueForgetStep3VerificationAty.class, step3.getClass());
        JsonObject group = server.register.resets.values().stream()
                .filter(r -> r.get("phone").getAsString().equals(account.phone)).findFirst().get();
        pick(step3, group, group.get("own").getAsString());
        tap(step3, R.id.btn_forget_step3_ok);
        Activity step4 = nextScreen();
        assertEquals(IssueForgetStep4PwdAty.class, step4.getClass());

        type(step4, R.id.edt_forget_step4_pwd, "minhle2025");
        type(step4, R.id.edt_forget_step4_confirm, "minhle2026");
        TextView status = step4.findViewById(R.id.tv_forget_step4_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(step4.getString(R.string.issue_forget_step4_different), status.getText().toString());
        type(step4, R.id.edt_forget_step4_confirm, "minhle2025");
        tap(step4, R.id.btn_forget_step4_send);
        AppDriver.until(() -> AppDriver.dialogShows(step4.getString(R.string.issue_forget_step4_alert_notice)));
        assertEquals(AppUtils.sha1Hex("minhle2025"), account.passwordSha1);

        Activity again = AppDriver.launch(LoginAty.class, new Intent());
        type(again, R.id.edt_login_account, "0938200002");
        type(again, R.id.edt_login_pwd, "minhle2025");
        tap(again, R.id.btn_login_signin);
        assertEquals(MainAty.class, nextScreen().getClass());
    }

    /** Taps the photo of the group's grid that has the photoID. */
    static void pick(Activity screen, JsonObject group, String photoId) throws Exception {
        GridView grid = screen.findViewById(R.id.gv_forget_step3_verification);
        ListAdapter adapter = grid.getAdapter();
        View[] cells = new View[adapter.getCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = adapter.getView(i, null, grid);
        }
        int index = 0;
        for (JsonElement photo : group.getAsJsonArray("photoList")) {
            if (photo.getAsJsonObject().get("photoID").getAsString().equals(photoId)) {
                cells[index].findViewById(R.id.iv_item_forget_verification).performClick();
            }
            index++;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
