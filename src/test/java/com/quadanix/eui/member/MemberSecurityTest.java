package com.quadanix.eui.member;

import static com.quadanix.eui.AppDriver.confirmDialog;
import static com.quadanix.eui.AppDriver.dialog;
import static com.quadanix.eui.AppDriver.nextScreen;
import static com.quadanix.eui.AppDriver.tapToNext;
import static com.quadanix.eui.AppDriver.text;
import static com.quadanix.eui.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.LoginFlowTest;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.LoginSafetyCodeAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberChangeCellphoneAty;
import com.quadanix.eui.activity.MemberChangeCellphoneCodeAty;
import com.quadanix.eui.activity.MemberChangePwdAty;
import com.quadanix.eui.activity.MemberChangePwdForgetAty;
import com.quadanix.eui.activity.MemberChangePwdForgetResetAty;
import com.quadanix.eui.activity.MemberDataEditAty;
import com.quadanix.eui.activity.MemberSafetyAty;
import com.quadanix.eui.activity.MemberSafetyDeleteAty;
import com.quadanix.eui.activity.MemberSafetyDeviceAty;
import com.quadanix.eui.activity.MemberSafetyDeviceDetailAty;
import com.quadanix.eui.activity.MemberVerificationPhoneStep1Aty;
import com.quadanix.eui.activity.MemberVerificationPhoneStep2Aty;
import com.quadanix.eui.activity.MemberVerificationPhoneStep3Aty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.State;

/** M4 phone check, M7 cellphone change, M5/M6 password, M8 SMS login, M9 devices, M10 log out, M11 delete. */
@RunWith(RobolectricTestRunner.class)
public class MemberSecurityTest extends MemberScreens {

    @Test
    public void phoneIsVerifiedWithTheSmsCodeAndAWrongCodeShowsTheServersAlert() throws Exception {
        State.Account account = account("0933000011", "pass1234");
        MemberDataEditAty edit = tapToNext(memberTab(account), R.id.tv_member_edit_data);
        MemberVerificationPhoneStep1Aty step1 = tapToNext(edit, R.id.tv_member_edit_verification_phone);
        type(step1, R.id.edt_regist_step1_phone, "0933000011");
        MemberVerificationPhoneStep2Aty step2 = tapToNext(step1, R.id.btn_regist_step1_send);
        type(step2, R.id.edt_regist_step2_code, wrong(state.lastSms("0933000011").code));
        AppDriver.tap(step2, R.id.btn_regist_step2_send);
        assertTrue(dialog("The verification code is wrong."));
        ShadowDialog.getLatestDialog().dismiss();
        type(step2, R.id.edt_regist_step2_code, state.lastSms("0933000011").code);
        assertEquals(MemberVerificationPhoneStep3Aty.class, tapToNext(step2, R.id.btn_regist_step2_send).getClass());
        assertTrue(member.member(account).cellphoneVerified);
        assertEquals("1", AppUtils.getDecryptedPreference(step2, "VerificationPhone"));
    }

    @Test
    public void cellphoneChangeMovesTheAccountToTheNewNumber() throws Exception {
        State.Account account = account("0933000012", "pass1234");
        MemberChangeCellphoneAty change = tapToNext(safety(account), R.id.ll_member_safety_change_cellphone);
        type(change, R.id.edt_member_change_cellphone_old, "0933000012");
        type(change, R.id.edt_member_change_cellphone_new, "0933000112");
        AppDriver.tap(change, R.id.btn_member_change_cellphone_send);
        confirmDialog();
        MemberChangeCellphoneCodeAty code = nextScreen();
        type(code, R.id.edt_member_change_cellphone_code_code, wrong(state.lastSms("0933000112").code));
        AppDriver.tap(code, R.id.btn_member_change_cellphone_code_send);
        assertTrue(dialog("The verification code is wrong."));
        ShadowDialog.getLatestDialog().dismiss();
        type(code, R.id.edt_member_change_cellphone_code_code, state.lastSms("0933000112").code);
        AppDriver.tap(code, R.id.btn_member_change_cellphone_code_send);
        assertTrue(dialog("Your cellphone is now 0933000112. Please upload your residence card again."));
        assertNull(state.account("0933000012"));
        assertEquals(account.passwordSha1, state.account("0933000112").passwordSha1);
        assertEquals("933000112", state.tokens.get(AppUtils.getDecryptedPreference(code, "token")));
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndLoginThenTakesTheNewOne() throws Exception {
        State.Account account = account("0933000013", "pass1234");
        MemberChangePwdAty change = tapToNext(safety(account), R.id.ll_member_safety_change_pwd);
        type(change, R.id.edt_member_change_pwd_old, "pass9999");
        type(change, R.id.edt_member_change_pwd_new, "newpass99");
        type(change, R.id.edt_member_change_pwd_confirm, "newpass99");
        AppDriver.tap(change, R.id.btn_member_change_pwd_send);
        assertTrue(dialog("The old password is wrong."));
        ShadowDialog.getLatestDialog().dismiss();
        type(change, R.id.edt_member_change_pwd_old, "pass1234");
        AppDriver.tap(change, R.id.btn_member_change_pwd_send);
        assertTrue(dialog("Your password has been changed."));
        assertEquals(null, login("0933000013", "pass1234"));
        assertEquals(MainAty.class, login("0933000013", "newpass99").getClass());
    }

    @Test
    public void passwordIsResetWithTheResentSmsCode() throws Exception {
        State.Account account = account("0933000014", "pass1234");
        MemberChangePwdAty change = tapToNext(safety(account), R.id.ll_member_safety_change_pwd);
        AppDriver.tap(change, R.id.tv_member_change_pwd_forget);
        confirmDialog();
        MemberChangePwdForgetAty forget = nextScreen();
        String first = state.lastSms("0933000014").codeID;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppDriver.tap(forget, R.id.btn_member_change_pwd_forget_resend);
        AppDriver.until(() -> !state.lastSms("0933000014").codeID.equals(first));
        type(forget, R.id.edt_member_change_pwd_forget_code, state.lastSms("0933000014").code);
        AppDriver.tap(forget, R.id.btn_member_change_pwd_forget_send);
        assertTrue(dialog("Please set your new password."));
        confirmDialog();
        MemberChangePwdForgetResetAty reset = nextScreen();
        type(reset, R.id.edt_member_change_pwd_forget_reset_new, "fresh2024");
        type(reset, R.id.edt_member_change_pwd_forget_reset_confirm, "fresh2024");
        AppDriver.tap(reset, R.id.btn_member_change_pwd_forget_reset_send);
        assertTrue(dialog("Your password has been reset."));
        assertEquals(AppUtils.sha1Hex("fresh2024"), account.passwordSha1);
    }

    @Test
    public void smsLoginSwitchDecidesWhetherTheNextLoginAsksForACode() throws Exception {
        State.Account account = account("0933000015", "pass1234");
        MemberSafetyAty safety = safety(account);
        ((Switch) safety.findViewById(R.id.sw_member_safety)).setChecked(true);
        assertTrue(dialog("Logging in now asks for an SMS code."));
        assertTrue(account.smsLogin);
        assertEquals(LoginSafetyCodeAty.class, login("0933000015", "pass1234").getClass());

        safety = safety(account);
        assertTrue(((Switch) safety.findViewById(R.id.sw_member_safety)).isChecked());
        ((Switch) safety.findViewById(R.id.sw_member_safety)).setChecked(false);
        assertTrue(dialog("Logging in no longer asks for an SMS code."));
        assertEquals(MainAty.class, login("0933000015", "pass1234").getClass());
    }

    @Test
    public void smsLoginSwitchFlippedBackAfterARefusalStillSendsTheNextToggle() throws Exception {
        State.Account account = account("0933000019", "pass1234");
        MemberSafetyAty safety = safety(account);
        Switch sms = safety.findViewById(R.id.sw_member_safety);
        // The server refuses a deleted account's calls (status 0), so the switch is flipped back.
        account.deleted = true;
        sms.setChecked(true);
        assertTrue(dialog("Please log in again."));
        assertFalse(sms.isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        account.deleted = false;
        sms.setChecked(true);
        assertTrue(dialog("Logging in now asks for an SMS code."));
        assertTrue(account.smsLogin);
    }

    /** This phone logs in on the login screen; the two others logged in before. */
    @Test
    public void devicesAreListedAndLoggedOutOneOrAll() throws Exception {
        State.Account account = account("0933000016", "pass1234");
        Activity main = login("0933000016", "pass1234");
        account.devices.add("Galaxy S21|352222|tokenB");
        account.devices.add("Redmi 9|353333|tokenC");
        main.findViewById(R.id.main_tab_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MemberSafetyAty safety = tapToNext(main, R.id.tv_member_security);
        AppDriver.until(() -> text(safety, R.id.tv_member_safety_current_device).endsWith("3"));
        assertEquals(String.format(string(R.string.member_account_safety_location_current), "3"), text(safety, R.id.tv_member_safety_current_device));
        MemberSafetyDeviceAty list = tapToNext(safety, R.id.ll_member_safety_login_list);
        ListView listView = list.findViewById(R.id.lv_member_safety_device);
        shadowOf(listView).populateItems();
        assertEquals(3, listView.getCount());
        MemberSafetyDeviceDetailAty own = tapToNext(listView.getChildAt(0).findViewById(R.id.iv_item_member_safety_detail));
        assertEquals("127.0.0.1", text(own, R.id.tv_member_safety_device_detail_ip));
        MemberSafetyDeviceDetailAty detail = tapToNext(listView.getChildAt(1).findViewById(R.id.iv_item_member_safety_detail));
        assertEquals("Galaxy S21", text(detail, R.id.tv_member_safety_device_detail_device));
        AppDriver.tap(detail, R.id.btn_member_safety_device_detail_logout);
        confirmDialog();
        assertTrue(dialog("The device has been logged out."));
        assertFalse(account.devices.contains("Galaxy S21|352222|tokenB"));
        assertEquals(2, list.devices.size());
        assertEquals(2, listView.getAdapter().getCount());

        AppDriver.tap(list, R.id.tv_member_safety_device_logout_all);
        confirmDialog();
        assertTrue(dialog("All other devices have been logged out."));
        assertEquals(1, account.devices.size());
        assertFalse(account.devices.contains("Redmi 9|353333|tokenC"));
    }

    @Test
    public void logOutEndsTheTokenAndOpensLogin() throws Exception {
        State.Account account = account("0933000017", "pass1234");
        MemberSafetyAty safety = safety(account);
        String token = AppUtils.getDecryptedPreference(safety, "token");
        AppDriver.tap(safety, R.id.btn_member_safety_logout);
        confirmDialog();
        assertTrue(dialog("You have been logged out."));
        confirmDialog();
        assertEquals(LoginAty.class, nextScreen().getClass());
        assertEquals("", AppUtils.getDecryptedPreference(safety, "token"));
        assertEquals("0", AppUtils.getDecryptedPreference(safety, "login_status"));
        assertFalse(state.tokens.containsKey(token));
    }

    @Test
    public void deletedAccountGoesToLoginWithTheNoticeAndCannotLogInAgain() throws Exception {
        State.Account account = account("0933000018", "pass1234");
        MemberSafetyDeleteAty delete = tapToNext(safety(account), R.id.tv_member_safety_delete_account);
        AppDriver.tap(delete, R.id.btn_member_safety_delete_apply);
        confirmDialog();
        Activity login = nextScreen();
        assertEquals(LoginAty.class, login.getClass());
        assertTrue(login.getIntent().getBooleanExtra("IS_DELETE_ACCOUNT", false));
        assertTrue(dialog(string(R.string.dialog_login_account_delete_desc)));
        assertTrue(account.deleted);
        assertEquals("", AppUtils.getDecryptedPreference(login, "token"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(null, login("0933000018", "pass1234"));
    }

    /** Opens the security screen from the member tab and waits for its settings. */
    static MemberSafetyAty safety(State.Account account) throws Exception {
        MemberSafetyAty safety = tapToNext(memberTab(account), R.id.tv_member_security);
        String shown = String.format(string(R.string.member_account_safety_location_current), "");
        AppDriver.until(() -> text(safety, R.id.tv_member_safety_current_device).startsWith(shown));
        return safety;
    }

    /** Logs in on the login screen; returns the screen it opened, or null. */
    static Activity login(String phone, String password) throws Exception {
        Thread.sleep(350);
        return LoginFlowTest.login(phone, password);
    }

    static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }
}
