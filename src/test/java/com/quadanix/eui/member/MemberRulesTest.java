package com.quadanix.eui.member;

import static com.quadanix.eui.AppDriver.confirmDialog;
import static com.quadanix.eui.AppDriver.dialog;
import static com.quadanix.eui.AppDriver.nextScreen;
import static com.quadanix.eui.AppDriver.tapToNext;
import static com.quadanix.eui.AppDriver.text;
import static com.quadanix.eui.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberChangeCellphoneAty;
import com.quadanix.eui.activity.MemberChangePwdAty;
import com.quadanix.eui.activity.MemberDataEditAty;
import com.quadanix.eui.activity.MemberSafetyAty;
import com.quadanix.eui.activity.MemberSafetyDeviceAty;
import com.quadanix.eui.activity.MemberVerificationPhoneStep1Aty;
import com.quadanix.eui.request.OtpVerifyRequest;
import com.quadanix.eui.request.OtpVerifyRequest2;
import com.quadanix.eui.request.PasswordRequest;
import com.quadanix.eui.request.PhoneChangeRequest;
import com.quadanix.eui.request.ProfileRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.PasswordStrength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

/** The rules and error paths that the member jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MemberRulesTest extends MemberScreens {

    @Test
    public void passwordStrengthCountsLengthDigitsLettersAndASymbol() {
        assertEquals(1, PasswordStrength.passwordStrength("ab1!x"));
        assertEquals(2, PasswordStrength.passwordStrength("123456"));
        assertEquals(2, PasswordStrength.passwordStrength("abcdef"));
        assertEquals(3, PasswordStrength.passwordStrength("abc123"));
        assertEquals(4, PasswordStrength.passwordStrength("abc12345"));
        assertEquals(5, PasswordStrength.passwordStrength("abc12345!"));
        assertEquals(5, PasswordStrength.passwordStrength("abc!12345"));
    }

    @Test
    public void requestValidationsNameTheFirstMissingOrWrongValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ProfileRequest profile = new ProfileRequest(activity);
        assertEquals(R.string.regist_step3_data_firstname_null, profile.validate());
        profile.setFirstName("Sari");
        assertEquals(R.string.regist_step3_data_nickname_null, profile.validate());
        profile.setNickName("Sar");
        assertEquals(R.string.regist_step3_data_birthday_null, profile.validate());
        profile.setBirthday("1990/01/02");
        assertEquals(0, profile.validate());

        PasswordRequest reset = new PasswordRequest(activity);
        assertEquals(R.string.regist_step3_data_password_null, reset.validatePassword());
        reset.setPassword(AppUtils.sha1Hex("abc"));
        reset.setPasswordConfirm(AppUtils.sha1Hex("abd"));
        assertEquals(R.string.regist_step3_data_password_different, reset.validatePassword());
        reset.setPasswordConfirm(AppUtils.sha1Hex("abc"));
        reset.setPasswordRaw("abc");
        assertEquals(R.string.issue_forget_step4_length, reset.validatePassword());
        reset.setPasswordRaw("abcdef");
        assertEquals(0, reset.validatePassword());

        PhoneChangeRequest phone = new PhoneChangeRequest(activity);
        phone.setCellphone("933000100");
        assertEquals(R.string.issue_forget_phone_null, phone.validatePhone());
        phone.setOldCellphone("933000101");
        assertEquals(0, phone.validatePhone());

        OtpVerifyRequest forget = new OtpVerifyRequest(activity);
        OtpVerifyRequest2 otp = new OtpVerifyRequest2(activity);
        assertEquals(R.string.regist_step6_otp_hint, forget.validateCode());
        assertEquals(R.string.regist_step6_otp_hint, otp.validateOtp());
        forget.setCode("123456");
        otp.setCode("123456");
        assertEquals(0, forget.validateCode());
        assertEquals(0, otp.validateOtp());
    }

    @Test
    public void screensShowTheAppsMessagesBeforeAnyCall() throws Exception {
        State.Account account = account("0933000021", "pass1234");
        MemberChangePwdAty change = tapToNext(MemberSecurityTest.safety(account), R.id.ll_member_safety_change_pwd);
        type(change, R.id.edt_member_change_pwd_old, "pass1234");
        type(change, R.id.edt_member_change_pwd_new, "new12345");
        type(change, R.id.edt_member_change_pwd_confirm, "new12346");
        AppDriver.tap(change, R.id.btn_member_change_pwd_send);
        assertTrue(dialog(string(R.string.regist_step3_data_password_different)));
        ShadowDialog.getLatestDialog().dismiss();
        type(change, R.id.edt_member_change_pwd_new, "12345");
        type(change, R.id.edt_member_change_pwd_confirm, "12345");
        AppDriver.tap(change, R.id.btn_member_change_pwd_send);
        assertTrue(dialog(string(R.string.issue_forget_step4_length)));
        assertEquals(AppUtils.sha1Hex("pass1234"), account.passwordSha1);
    }

    @Test
    public void phoneScreensShowTheServersRefusals() throws Exception {
        State.Account account = account("0933000022", "pass1234");
        account("0933000122", "pass1234");
        MainAty main = memberTab(account);
        MemberVerificationPhoneStep1Aty step1 = tapToNext(tapToNext(main, R.id.tv_member_edit_data), R.id.tv_member_edit_verification_phone);
        type(step1, R.id.edt_regist_step1_phone, "0933000999");
        AppDriver.tap(step1, R.id.btn_regist_step1_send);
        assertTrue(dialog("This is not the cellphone of your account."));

        MemberChangeCellphoneAty change = tapToNext(MemberSecurityTest.safety(account), R.id.ll_member_safety_change_cellphone);
        type(change, R.id.edt_member_change_cellphone_old, "0933000022");
        type(change, R.id.edt_member_change_cellphone_new, "0933000122");
        AppDriver.tap(change, R.id.btn_member_change_cellphone_send);
        confirmDialog();
        assertTrue(dialog("This cellphone already belongs to an account."));
        type(change, R.id.edt_member_change_cellphone_old, "0933000023");
        type(change, R.id.edt_member_change_cellphone_new, "0933000222");
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.tap(change, R.id.btn_member_change_cellphone_send);
        confirmDialog();
        assertTrue(dialog("The current cellphone is not the one of your account."));
        assertEquals(account, state.account("0933000022"));
    }

    @Test
    public void noDevicesListsEmpty() throws Exception {
        State.Account account = account("0933000023", "pass1234");
        MemberSafetyAty safety = MemberSecurityTest.safety(account);
        assertEquals(String.format(string(R.string.member_account_safety_location_current), "0"), text(safety, R.id.tv_member_safety_current_device));
        MemberSafetyDeviceAty list = tapToNext(safety, R.id.ll_member_safety_login_list);
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_member_safety_device)).getCount());
    }
}
