package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.confirmDialog;
import static com.quadanix.eui.register.RegisterTestSupport.nextScreen;
import static com.quadanix.eui.register.RegisterTestSupport.photo;
import static com.quadanix.eui.register.RegisterTestSupport.startedIntent;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.ArcUploadDataAty;
import com.quadanix.eui.activity.IssueAty;
import com.quadanix.eui.activity.IssueTransferStep1PolicyAty;
import com.quadanix.eui.activity.IssueTransferStep5CompleteAty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RegistStep3AccountAty;
import com.quadanix.eui.activity.RegistStep4CodeAty;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.State;

/** A10 move the account to a new phone (the current flow); A11 its result on the login screen and the home tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTransferTest extends RegisterScreenTest {
    @Test
    public void accountMovesToANewPhoneAndTheResultShowsOnLoginAndHome() throws Exception {
        State.Account account = state.addAccount("0938300001", AppUtils.sha1Hex("old0938"), "Dewi", "Sari", "A809383005");
        String oldPhoneSession = state.newToken(account);

        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        tap(login, R.id.ll_login_issue);
        Activity issue = AppDriver.next(Duration.ZERO);
        assertEquals(IssueAty.class, issue.getClass());
        tap(issue, R.id.btn_issue_transfer);
        Activity policy = AppDriver.next(Duration.ZERO);
        assertEquals(IssueTransferStep1PolicyAty.class, policy.getClass());
        tap(policy, R.id.iv_transfer_step1_sign);
        Intent signing = startedIntent();
        Files.copy(photo("sign").toPath(), ImageFileUtil.getPhotoFileByType(policy, "PHOTO_TYPE_SIGN").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(policy).receiveResult(signing, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        tap(policy, R.id.btn_transfer_step1_send);
        Activity upload = nextScreen();
        assertEquals(ArcUploadAty.class, upload.getClass());

        takePhoto(upload, R.id.iv_arc_upload_take_front, "PHOTO_TYPE_FRONT", "ARC_TOP");
        takePhoto(upload, R.id.iv_arc_upload_take_back, "PHOTO_TYPE_BACK", "ARC_BOTTOM");
        takePhoto(upload, R.id.iv_arc_upload_take_personal, "PHOTO_TYPE_PERSON", "SELF_PHOTO");
        tap(upload, R.id.btn_arc_upload_send);
        Activity card = AppDriver.next(Duration.ZERO);
        assertEquals(ArcUploadDataAty.class, card.getClass());
        type(card, R.id.edt_arc_data_confirm_arcno, "A809383005");
        type(card, R.id.edt_arc_data_confirm_passport, "P0938300");
        type(card, R.id.edt_arc_data_confirm_approve, "2024/02/01");
        type(card, R.id.edt_arc_data_confirm_expired, RegisterTestSupport.day(400));
        tap(card, R.id.btn_arc_data_confirm_send);
        Activity newPhone = nextScreen();
        assertEquals(RegistStep3AccountAty.class, newPhone.getClass());

        type(newPhone, R.id.edt_regist_step3_account_phone, "0938300011");
        type(newPhone, R.id.edt_regist_step3_account_pwd, "dewi2025x");
        type(newPhone, R.id.edt_regist_step3_account_pwd_confirm, "dewi2025x");
        tap(newPhone, R.id.btn_regist_step3_account_send);
        confirmDialog();
        Activity code = nextScreen();
        assertEquals(RegistStep4CodeAty.class, code.getClass());
        type(code, R.id.edt_regist_step4_opt_code, state.lastSms("0938300011").code);
        tap(code, R.id.btn_regist_step4_opt_send);
        Activity complete = nextScreen();
        assertEquals(IssueTransferStep5CompleteAty.class, complete.getClass());
        JsonObject transfer = server.register.transfers.values().stream()
                .filter(t -> t.has("phone") && t.get("phone").getAsString().equals(account.phone)).findFirst().get();
        assertEquals("PENDING", transfer.get("status").getAsString());
        tap(complete, R.id.btn_transfer_step5_index);

        // A11: the login screen tells of the application; once approved, the new phone logs in
        // and its home tab clears it, while the old phone's session is told the account moved.
        Activity waiting = AppDriver.launch(LoginAty.class, new Intent());
        TextView applying = waiting.findViewById(R.id.tv_login_transfer_applying);
        assertEquals(View.VISIBLE, applying.getVisibility());
        assertEquals(waiting.getString(R.string.login_transfer_notice), applying.getText().toString());
        assertTrue(AppDriver.dialogShows(waiting.getString(R.string.login_transfer_title)));
        RegisterTestSupport.dismissDialog();

        server.register.decideTransfer("A809383005", true);
        assertNull(state.account("0938300001"));
        type(waiting, R.id.edt_login_account, "0938300011");
        type(waiting, R.id.edt_login_pwd, "dewi2025x");
        tap(waiting, R.id.btn_login_signin);
        Activity home = nextScreen();
        assertEquals(MainAty.class, home.getClass());
        AppDriver.until(() -> !AppUtils.getBooleanPreference(home, "isTransferApply"));
        assertFalse(AppUtils.getBooleanPreference(home, "isTransferApply"));

        MainAty.currentActivity = null;
        AppUtils.savePreference(home, "token", oldPhoneSession);
        Activity oldPhone = AppDriver.launch(MainAty.class, new Intent());
        String moved = oldPhone.getString(R.string.login_transfer_sucess_title);
        AppDriver.until(() -> shown(moved) != null);
        tap(shown(moved).findViewById(R.id.btn_dialog_ok));
        AppDriver.until(() -> !state.tokens.containsKey(oldPhoneSession));
        assertFalse(state.tokens.containsKey(oldPhoneSession));
        assertFalse(state.movedSessions.contains(oldPhoneSession));
    }

    /** The showing dialog whose content is the text (the home tab may show a promotion over it), or null. */
    static android.app.Dialog shown(String content) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.isShowing() ? dialog.findViewById(R.id.tv_dialog_content) : null;
            if (text != null && text.getText().toString().equals(content)) {
                return dialog;
            }
        }
        return null;
    }

    /** Taps the side's camera button; the camera hands back its photo, which goes up to the transfer. */
    static void takePhoto(Activity upload, int button, String type, String kind) throws Exception {
        tap(upload, button);
        Intent camera = startedIntent();
        Bundle extras = new Bundle();
        extras.putString("CameraType", type);
        File file = photo(type);
        extras.putSerializable("PHOTO_FILE", file);
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtras(extras));
        AppDriver.until(() -> server.register.transfers.values().stream().anyMatch(t -> t.has("photo_" + kind) && !t.has("phone")));
        // the server has the photo; the screen takes its reply when its progress dialog closes
        AppDriver.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
