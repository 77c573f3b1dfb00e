package com.quadanix.eui.payee;

import static com.quadanix.eui.payee.PayeeScreens.awaitLoaded;
import static com.quadanix.eui.payee.PayeeScreens.awaitRows;
import static com.quadanix.eui.payee.PayeeScreens.dialog;
import static com.quadanix.eui.payee.PayeeScreens.isShown;
import static com.quadanix.eui.payee.PayeeScreens.nextScreen;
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
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RemitMoneyStep1FillinAty;
import com.quadanix.eui.activity.RemitPayeeAty_ID;
import com.quadanix.eui.activity.RemitPayeeAty_PH;
import com.quadanix.eui.activity.RemitPayeeEditAty_ID;
import com.quadanix.eui.activity.RemitPayeeEditAty_PH;
import com.quadanix.eui.activity.RemitPayeeInfoAty;
import com.quadanix.eui.activity.RemitPayeeListAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.State;

/** R6 browse payees and open one, R7 edit a payee, R8 delete one. */
@RunWith(RobolectricTestRunner.class)
public class PayeeListTest extends ScreenTest {
    @Test
    public void browsePayeesOpenOneAndPickFromTheList() throws Exception {
        State.Account account = signIn("0932000601", "ID");
        payee(account, "B1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        payee(account, "B2", "Budi", "ID", "BNI", "Bank Negara Indonesia", "1002");
        Activity list = remitRow(R.id.ll_remit_payee);
        assertEquals(RemitPayeeListAty.class, list.getClass());
        assertEquals(2, awaitLoaded(list, R.id.lv_payee).getAdapter().getCount());
        type(list, R.id.edt_payee_search, "budi");
        tapRow(awaitRows(list, R.id.lv_payee, 1), 0);
        Activity info = nextScreen();
        assertEquals(RemitPayeeInfoAty.class, info.getClass());
        AppDriver.until(() -> text(info, R.id.tv_remit_payee_nick_name).equals("Budi"));
        assertEquals("Budi", text(info, R.id.tv_remit_payee_nick_name));
        assertEquals("Bank Negara Indonesia", text(info, R.id.tv_remit_payee_bank));
        assertEquals("2", text(info, R.id.tv_remit_payee_count));
        tap(list, R.id.click_image_view_finish);
        assertEquals(false, MainAty.isFromRemit);

        // The same list as a picker, from the payee screens that their intents open; the
        // Indonesian one holds no payees, so its list shows the empty state.
        Activity sample = AppDriver.launch(RemitPayeeAty_ID.class, new Intent());
        Activity picker = tapToNext(sample, R.id.ll_remit_payee_list);
        assertEquals(RemitPayeeListAty.class, picker.getClass());
        assertTrue(isShown(picker, R.id.linear_layout_show_blank));
        assertEquals(false, isShown(picker, R.id.linear_layout_show_list));
        Activity samplePh = AppDriver.launch(RemitPayeeAty_PH.class, new Intent());
        picker = tapToNext(samplePh, R.id.ll_remit_payee_list);
        type(picker, R.id.edt_payee_search, "ben");
        tapRow(awaitRows(picker, R.id.lv_payee, 1), 0);
        returnResult(samplePh, picker);
        assertEquals("Ben Huang", text(samplePh, R.id.tv_remit_payee_list_name));
        assertEquals("LastA", text(samplePh, R.id.tv_remit_payee_last_name));
        // Their go-remit row opens the send form.
        tap(samplePh, R.id.ll_remit_payee_goremit);
        assertTrue(AppDriver.next(Duration.ZERO) instanceof RemitMoneyStep1FillinAty);
        tap(sample, R.id.ll_remit_payee_goremit);
        assertTrue(AppDriver.next(Duration.ZERO) instanceof RemitMoneyStep1FillinAty);
    }

    @Test
    public void editPayeesInIndonesiaAndThePhilippines() throws Exception {
        State.Account account = signIn("0932000701", "ID");
        JsonObject sari = payee(account, "E1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        JsonObject rosa = payee(account, "E2", "Rosa", "PH", "BDO", "BDO Unibank", "2002");
        Activity list = remitRow(R.id.ll_remit_payee);
        ListView rows = awaitLoaded(list, R.id.lv_payee);

        tapRow(rows, 0);
        Activity edit = openEdit("Sari");
        assertEquals(RemitPayeeEditAty_ID.class, edit.getClass());
        type(edit, R.id.edt_remit_payee_edit_nickname, "Kakak Sari");
        pick(edit, R.id.edt_remit_payee_edit_relationship, R.id.lv_relationship_list, R.id.edt_relationship_list_search, "friend");
        tap(edit, R.id.btn_remit_payee_edit_save);
        assertTrue(dialog("Kakak Sari was saved."));
        assertEquals("Kakak Sari", sari.get("nickName").getAsString());
        assertEquals("FRIEND", sari.get("relationshipCode").getAsString());
        assertEquals("Friend", sari.get("relationship").getAsString());

        tapRow(rows, 1);
        edit = openEdit("Rosa");
        assertEquals(RemitPayeeEditAty_PH.class, edit.getClass());
        assertEquals("12 Rizal St, Manila", text(edit, R.id.tv_remit_payee_edit_address));
        type(edit, R.id.edt_remit_payee_edit_nickname, "Mama");
        tap(edit, R.id.btn_remit_payee_edit_save);
        assertTrue(dialog("Mama was saved."));
        assertEquals("Mama", rosa.get("nickName").getAsString());
        assertEquals("SIBLING", rosa.get("relationshipCode").getAsString());
    }

    @Test
    public void deletePayeeAndTheListNoLongerShowsIt() throws Exception {
        State.Account account = signIn("0932000801", "ID");
        payee(account, "D1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        payee(account, "D2", "Budi", "ID", "BNI", "Bank Negara Indonesia", "1002");
        Activity list = remitRow(R.id.ll_remit_payee);
        tapRow(awaitLoaded(list, R.id.lv_payee), 1);
        Activity edit = openEdit("Budi");
        tap(edit, R.id.tv_remit_payee_edit_delete);
        assertTrue(AppDriver.dialogShows(edit.getString(R.string.remit_payee_edit_delete_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppDriver.until(edit::isFinishing);
        assertTrue(edit.isFinishing());
        List<JsonObject> left = PayeeScreens.state().payees.get(account.phone);
        assertEquals(1, left.size());

        Activity again = remitRow(R.id.ll_remit_payee);
        ListView rows = awaitLoaded(again, R.id.lv_payee);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(((String) rows.getAdapter().getItem(0)).contains("\"nickName\":\"Sari\""));
    }

    /** From the payee list's pick: the info screen once it shows the payee, then its edit row. */
    private static Activity openEdit(String nickName) throws Exception {
        Activity info = nextScreen();
        AppDriver.until(() -> text(info, R.id.tv_remit_payee_nick_name).equals(nickName));
        return tapToNext(info, R.id.ll_remit_payee_edit);
    }
}
