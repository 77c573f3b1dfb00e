package com.quadanix.eui.payee;

import static com.quadanix.eui.payee.PayeeScreens.awaitLoaded;
import static com.quadanix.eui.payee.PayeeScreens.dialog;
import static com.quadanix.eui.payee.PayeeScreens.dismissDialog;
import static com.quadanix.eui.payee.PayeeScreens.isShown;
import static com.quadanix.eui.payee.PayeeScreens.payee;
import static com.quadanix.eui.payee.PayeeScreens.pick;
import static com.quadanix.eui.payee.PayeeScreens.remitRow;
import static com.quadanix.eui.payee.PayeeScreens.returnResult;
import static com.quadanix.eui.payee.PayeeScreens.signIn;
import static com.quadanix.eui.payee.PayeeScreens.tap;
import static com.quadanix.eui.payee.PayeeScreens.tapRow;
import static com.quadanix.eui.AppDriver.tapToNext;
import static com.quadanix.eui.payee.PayeeScreens.text;
import static com.quadanix.eui.payee.PayeeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.RemitPayeeAddAty_ID;
import com.quadanix.eui.activity.RemitPayeeAddAty_PH;
import com.quadanix.eui.activity.RemitPayeeConfirmAty_ID;
import com.quadanix.eui.activity.RemitPayeeConfirmAty_PH;
import com.quadanix.eui.activity.RemitPayeeListAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.State;

/** R4 add a payee in Indonesia, R5 in the Philippines, and the rules of an add. */
@RunWith(RobolectricTestRunner.class)
public class PayeeAddTest extends ScreenTest {
    @Test
    public void addPayeeInIndonesiaThroughThePickers() throws Exception {
        State.Account account = signIn("0932000401", "ID");
        Activity list = remitRow(R.id.ll_remit_payee);
        assertEquals(RemitPayeeListAty.class, list.getClass());
        AppDriver.until(() -> !isShown(list, R.id.linear_layout_show_list));
        Activity add = tapToNext(list, R.id.linear_layout_show_blank);
        assertEquals(RemitPayeeAddAty_ID.class, add.getClass());

        type(add, R.id.edt_remit_payee_add_nickname, "Sari");
        type(add, R.id.edt_remit_payee_add_phone, "0812345678");
        // A search first, so the row tapped is not the list's first.
        pick(add, R.id.edt_remit_payee_add_relationship, R.id.lv_relationship_list, R.id.edt_relationship_list_search, "sibl");
        pick(add, R.id.edt_remit_payee_add_bank, R.id.lv_bank, R.id.edt_bank_search, "negara");
        Activity codes = tapToNext(add, R.id.btn_remit_payee_add_phonecode);
        tapRow(awaitLoaded(codes, R.id.lv_phone_code), 0);
        returnResult(add, codes);

        tap(add, R.id.btn_remit_payee_add_send);
        assertTrue(dialog(add.getString(R.string.remit_payee_add_account_null)));
        dismissDialog();

        type(add, R.id.edt_remit_payee_add_account, "0123456789");
        Activity confirm = tapToNext(add, R.id.btn_remit_payee_add_send);
        assertEquals(RemitPayeeConfirmAty_ID.class, confirm.getClass());
        assertEquals("Sibling", text(confirm, R.id.tv_remit_payee_confirm_relationship));
        assertEquals("Bank Negara Indonesia", text(confirm, R.id.tv_remit_payee_confirm_bank));
        assertEquals("+886 812345678", text(confirm, R.id.tv_remit_payee_confirm_phone));
        tap(confirm, R.id.btn_remit_payee_confirm_send);
        assertTrue(dialog("Sari was added."));

        List<JsonObject> payees = PayeeScreens.state().payees.get(account.phone);
        assertEquals(1, payees.size());
        assertEquals("SIBLING", payees.get(0).get("relationshipCode").getAsString());
        assertEquals("BNI", payees.get(0).get("bank").getAsString());
        assertEquals("0123456789", payees.get(0).get("account").getAsString());
        assertEquals("ID", payees.get(0).get("country").getAsString());
    }

    /** A Philippine member logs in on the login screen; the member tab, made with MainAty, gives the app the country. */
    @Test
    public void addPayeeInThePhilippines() throws Exception {
        State.Account account = signIn("0932000402", "");
        account.country = "PH";
        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        type(login, R.id.edt_login_account, "0932000402");
        type(login, R.id.edt_login_pwd, "pass1234");
        Activity main = tapToNext(login, R.id.btn_login_signin);
        AppDriver.until(() -> AppUtils.getDecryptedPreference(main, "UserCountry").equals("PH"));
        Activity list = remitRow(R.id.ll_remit_payee);
        AppDriver.until(() -> !isShown(list, R.id.linear_layout_show_list));
        Activity add = tapToNext(list, R.id.linear_layout_show_blank);
        assertEquals(RemitPayeeAddAty_PH.class, add.getClass());

        type(add, R.id.edt_remit_payee_add_lastname, "Santos");
        type(add, R.id.edt_remit_payee_add_firstname, "Rosa");
        type(add, R.id.edt_remit_payee_add_nickname, "Mama");
        type(add, R.id.edt_remit_payee_add_phone, "9171234567");
        type(add, R.id.edt_remit_payee_add_address, "12 Rizal St, Manila");
        type(add, R.id.edt_remit_payee_add_account, "00451234");
        pick(add, R.id.edt_remit_payee_add_relationship, R.id.lv_relationship_list, R.id.edt_relationship_list_search, "parent");
        pick(add, R.id.edt_remit_payee_add_bank, R.id.lv_bank, R.id.edt_bank_search, "islands");

        Activity confirm = tapToNext(add, R.id.btn_remit_payee_add_send);
        assertEquals(RemitPayeeConfirmAty_PH.class, confirm.getClass());
        assertEquals("Rosa Santos", text(confirm, R.id.tv_remit_payee_confirm_account_name));
        assertEquals("Bank of the Philippine Islands", text(confirm, R.id.tv_remit_payee_confirm_bank));
        tap(confirm, R.id.btn_remit_payee_confirm_send);
        assertTrue(dialog("Mama was added."));

        JsonObject saved = PayeeScreens.state().payees.get(account.phone).get(0);
        assertEquals("PARENT", saved.get("relationshipCode").getAsString());
        assertEquals("BPI", saved.get("bank").getAsString());
        assertEquals("12 Rizal St, Manila", saved.get("address").getAsString());
        assertEquals("PH", saved.get("country").getAsString());
    }

    /** The add form's checks in their order, and the server's limit of five payees. */
    @Test
    public void addChecksTheFormAndTheLimitOfFivePayees() throws Exception {
        State.Account account = signIn("0932000403", "ID");
        Activity list = remitRow(R.id.ll_remit_payee);
        AppDriver.until(() -> !isShown(list, R.id.linear_layout_show_list));
        Activity add = tapToNext(list, R.id.linear_layout_show_blank);

        tap(add, R.id.btn_remit_payee_add_send);
        assertTrue(dialog(add.getString(R.string.remit_payee_add_nickname_null)));
        dismissDialog();
        type(add, R.id.edt_remit_payee_add_nickname, "Sari");
        type(add, R.id.edt_remit_payee_add_phone, "081234567");
        tap(add, R.id.btn_remit_payee_add_send);
        assertTrue(dialog(add.getString(R.string.remit_payee_add_phone_error)));
        dismissDialog();
        type(add, R.id.edt_remit_payee_add_phone, "0812345678");
        type(add, R.id.edt_remit_payee_add_account, "0123456789");
        tap(add, R.id.btn_remit_payee_add_send);
        assertTrue(dialog(add.getString(R.string.remit_payee_add_relationship_null)));
        dismissDialog();
        pick(add, R.id.edt_remit_payee_add_relationship, R.id.lv_relationship_list, R.id.edt_relationship_list_search, "friend");
        tap(add, R.id.btn_remit_payee_add_send);
        assertTrue(dialog(add.getString(R.string.remit_payee_add_bank_null)));
        dismissDialog();
        assertTrue(PayeeScreens.state().payees.get(account.phone).isEmpty());

        for (int i = 1; i <= 5; i++) {
            payee(account, "L" + i, "Payee " + i, "ID", "BCA", "Bank Central Asia", "10" + i);
        }
        Activity full = remitRow(R.id.ll_remit_payee);
        awaitLoaded(full, R.id.lv_payee);
        tap(full, R.id.iv_remit_payee_add);
        assertTrue(dialog("You can keep up to 5 payees. Please delete one before adding another."));
        assertEquals(5, PayeeScreens.state().payees.get(account.phone).size());
    }
}
