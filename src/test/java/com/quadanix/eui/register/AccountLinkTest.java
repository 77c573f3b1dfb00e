package com.quadanix.eui.register;

import static com.quadanix.eui.register.RegisterTestSupport.returnResult;
import static com.quadanix.eui.register.RegisterTestSupport.tap;
import static com.quadanix.eui.register.RegisterTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.ChatbotBindingAty;
import com.quadanix.eui.activity.CountryPhoneCodeAty;
import com.quadanix.eui.activity.IssueForgetStep1PhoneAty;
import com.quadanix.eui.activity.IssueTransferStep3NormalAty;
import com.quadanix.eui.activity.MainBindPasswordAty;
import com.quadanix.eui.activity.RegistFbStep1PhoneAty;
import com.quadanix.eui.activity.RegistStep1PhoneAty;
import com.quadanix.eui.activity.RegistStep3AccountAty;
import com.quadanix.eui.activity.SpalshAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.State;

/** A12 set a password on a password-less account, A19 the chatbot link, A20 the country-code picker. */
@RunWith(RobolectricTestRunner.class)
public class AccountLinkTest extends ScreenTest {
    @Test
    public void passwordLessAccountSetsAPasswordThatDiffersFirst() throws Exception {
        State.Account account = state.addAccount("0937200001", null, "Lan", "Pham", "A809370026");
        AppDriver.signIn(state, account);
        Activity bind = AppDriver.launch(MainBindPasswordAty.class, new Intent());
        type(bind, R.id.edt_home_facebook_bind_pwd, "lanpham88");
        type(bind, R.id.edt_home_facebook_bind_pwd_confirm, "lanpham89");
        tap(bind, R.id.btn_home_facebook_bind_pwd_send);
        assertTrue(AppDriver.dialogShows(bind.getString(R.string.regist_step3_data_password_different)));
        assertNull(account.passwordSha1);

        RegisterTestSupport.dismissDialog();
        type(bind, R.id.edt_home_facebook_bind_pwd_confirm, "lanpham88");
        tap(bind, R.id.btn_home_facebook_bind_pwd_send);
        AppDriver.until(() -> AppDriver.dialogShows(bind.getString(R.string.tools_setup_completed)));
        assertTrue(AppDriver.dialogShows(bind.getString(R.string.tools_setup_completed)));
        assertEquals(AppUtils.sha1Hex("lanpham88"), account.passwordSha1);
    }

    @Test
    public void chatbotLinkBindsTheLoggedInAccountThenOpensTheApp() throws Exception {
        State.Account account = state.addAccount("0937200002", AppUtils.sha1Hex("pass0937"), "Dewi", "Lestari", "A809370035");
        AppDriver.signIn(state, account);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("euimoney://binding_message?chatID=C0937002"));
        assertEquals(ChatbotBindingAty.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        AppDriver.launch(ChatbotBindingAty.class, link);
        assertEquals(SpalshAty.class, AppDriver.next(Duration.ZERO).getClass());
        AppDriver.until(() -> server.register.chats.containsKey(account.phone));
        assertEquals("MESSENGER:C0937002", server.register.chats.get(account.phone));
    }

    @Test
    public void countryPickerHandsItsChoiceBackToEachScreen() throws Exception {
        check(AppDriver.launch(RegistStep1PhoneAty.class, new Intent()), R.id.btn_regist_step1_phoneCountry);
        check(AppDriver.launch(RegistFbStep1PhoneAty.class, new Intent()), R.id.btn_regist_step1_phoneCountry);
        check(AppDriver.launch(RegistStep3AccountAty.class, new Intent().putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_REGIST")),
                R.id.btn_regist_step3_account_phone_country);
        check(AppDriver.launch(IssueForgetStep1PhoneAty.class, new Intent()), R.id.btn_forget_step1_phoneCountry);
        check(AppDriver.launch(IssueTransferStep3NormalAty.class, new Intent()), R.id.btn_transfer_step3_phoneCountry);
    }

    /** Opens the picker from the screen's country button, picks the Philippines (+63). */
    private static void check(Activity screen, int button) throws Exception {
        tap(screen, button);
        Activity picker = AppDriver.next(Duration.ZERO);
        assertEquals(CountryPhoneCodeAty.class, picker.getClass());
        ListView list = picker.findViewById(R.id.lv_phone_code);
        list.performItemClick(null, 2, 2);
        returnResult(screen, picker);
        assertTrue(((Button) screen.findViewById(button)).getText().toString().endsWith("+63"));
    }
}
