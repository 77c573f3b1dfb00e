package com.quadanix.eui.payee;

import static com.quadanix.eui.payee.PayeeScreens.awaitIdle;
import static com.quadanix.eui.payee.PayeeScreens.dialog;
import static com.quadanix.eui.payee.PayeeScreens.dismissDialog;
import static com.quadanix.eui.payee.PayeeScreens.nextScreen;
import static com.quadanix.eui.payee.PayeeScreens.payee;
import static com.quadanix.eui.payee.PayeeScreens.pick;
import static com.quadanix.eui.payee.PayeeScreens.remitRow;
import static com.quadanix.eui.payee.PayeeScreens.remittance;
import static com.quadanix.eui.payee.PayeeScreens.signIn;
import static com.quadanix.eui.payee.PayeeScreens.tap;
import static com.quadanix.eui.payee.PayeeScreens.tapRow;
import static com.quadanix.eui.AppDriver.tapToNext;
import static com.quadanix.eui.payee.PayeeScreens.text;
import static com.quadanix.eui.payee.PayeeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.RemitProblemAry;
import com.quadanix.eui.activity.RemitProblemStep1SearchAty;
import com.quadanix.eui.activity.RemitProblemStep2FeedbackAty;
import com.quadanix.eui.activity.RemitProblemStep3CompleteAty;
import com.quadanix.eui.activity.RemitRecordAty;
import com.quadanix.eui.activity.RemitRecordResultAllAty;
import com.quadanix.eui.activity.RemitRecordResultSingleAty;
import com.quadanix.eui.dialog.BirthdayPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.StandInServer;
import standin.State;

/** R9 look up past remittances, R10 report a problem with one, and the searches' rules. */
@RunWith(RobolectricTestRunner.class)
public class RemitRecordTest extends ScreenTest {
    @Test
    public void lookUpOnePayeesRemittancesAndOpenARowsProblemForm() throws Exception {
        State.Account account = signIn("0932000901", "ID");
        JsonObject sari = payee(account, "R1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        JsonObject budi = payee(account, "R2", "Budi", "ID", "BNI", "Bank Negara Indonesia", "1002");
        remittance(account, sari, "EU90001", "UNPAID", 2, 3000);
        remittance(account, sari, "EU90002", "TRANSFERRED", 5, 5000);
        remittance(account, sari, "EU90003", "TRANSFERRED", 20, 2000);
        remittance(account, budi, "EU90004", "PROCESSING", 1, 1000);

        Activity records = remitRow(R.id.ll_remit_record);
        assertEquals(RemitRecordAty.class, records.getClass());
        awaitIdle();
        pick(records, R.id.rl_remit_record_payee, R.id.lv_payee, R.id.edt_payee_search, "sari");
        assertEquals("Sari", text(records, R.id.tv_remit_record_payee_name));
        tap(records, R.id.rb_remit_record_search_type_quick);
        Activity result = tapToNext(records, R.id.ll_remit_record_search);

        assertEquals(RemitRecordResultSingleAty.class, result.getClass());
        ListView rows = result.findViewById(R.id.lv_remit_record_single);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("2 records", text(result, R.id.tv_remit_record_single_data_count));
        assertEquals("1 unpaid", text(result, R.id.tv_remit_record_single_unpay));
        assertEquals("Total: 5,000 TWD", text(result, R.id.tv_remit_record_single_money_count));
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.btn_item_remit_record_problem).performClick();
        Activity form = nextScreen();
        assertEquals(RemitProblemStep2FeedbackAty.class, form.getClass());
        assertEquals("EU90001", text(form, R.id.tv_remit_problem_step2_remitid));
        assertEquals("Sari Putri", text(form, R.id.tv_remit_problem_step2_name));
    }

    /** All payees with a status; a start after the end; a search that finds nothing. */
    @Test
    public void recordSearchDateRulesStatusAndEmptyResult() throws Exception {
        State.Account account = signIn("0932000902", "ID");
        JsonObject sari = payee(account, "S1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        JsonObject budi = payee(account, "S2", "Budi", "ID", "BNI", "Bank Negara Indonesia", "1002");
        remittance(account, sari, "EU91001", "TRANSFERRED", 3, 4000);
        remittance(account, budi, "EU91002", "TRANSFERRED", 40, 6000);
        remittance(account, budi, "EU91003", "UNPAID", 0, 1500);
        remittance(account, budi, "EU91004", "TRANSFERRED", 400, 9000);

        Activity records = remitRow(R.id.ll_remit_record);
        awaitIdle();
        tap(records, R.id.rb_remit_record_all);
        tap(records, R.id.rl_remit_record_advanced_status);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list), 2);
        assertEquals("Transferred", text(records, R.id.tv_remit_record_advanced_status));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickYear(records, R.id.edt_remit_record_advanced_begin, year - 1);
        Activity all = tapToNext(records, R.id.ll_remit_record_search);
        assertEquals(RemitRecordResultAllAty.class, all.getClass());
        ListView rows = all.findViewById(R.id.lv_remit_record_all);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Total: 10,000 TWD", text(all, R.id.tv_remit_record_all_money_count));
        assertEquals("(Budi)", text(rows.getAdapter().getView(1, null, rows), R.id.tv_item_realtime_nick));

        pickYear(records, R.id.edt_remit_record_advanced_end, year - 2);
        tap(records, R.id.ll_remit_record_search);
        assertTrue(dialog("The start date is after the end date."));
        dismissDialog();

        tap(records, R.id.rb_remit_record_single);
        pick(records, R.id.rl_remit_record_payee, R.id.lv_payee, R.id.edt_payee_search, "sari");
        tap(records, R.id.rb_remit_record_search_type_common);
        Activity none = tapToNext(records, R.id.ll_remit_record_search);
        assertEquals(RemitRecordResultSingleAty.class, none.getClass());
        assertTrue(dialog(none.getString(R.string.remit_record_no_data)));
    }

    /** Single, then all, then single again: the payee picked first is still the one searched. */
    @Test
    public void switchingToAllAndBackSearchesThePickedPayee() throws Exception {
        State.Account account = signIn("0932000903", "ID");
        JsonObject sari = payee(account, "U1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        JsonObject budi = payee(account, "U2", "Budi", "ID", "BNI", "Bank Negara Indonesia", "1002");
        remittance(account, sari, "EU94001", "TRANSFERRED", 2, 3000);
        remittance(account, budi, "EU94002", "TRANSFERRED", 1, 1000);

        Activity records = remitRow(R.id.ll_remit_record);
        awaitIdle();
        pick(records, R.id.rl_remit_record_payee, R.id.lv_payee, R.id.edt_payee_search, "sari");
        tap(records, R.id.rb_remit_record_all);
        tap(records, R.id.rb_remit_record_single);
        assertEquals("Sari", text(records, R.id.tv_remit_record_payee_name));
        tap(records, R.id.rb_remit_record_search_type_quick);
        Activity result = tapToNext(records, R.id.ll_remit_record_search);
        assertEquals(RemitRecordResultSingleAty.class, result.getClass());
        assertEquals("1 records", text(result, R.id.tv_remit_record_single_data_count));
        assertEquals("Total: 3,000 TWD", text(result, R.id.tv_remit_record_single_money_count));
    }

    @Test
    public void reportAProblemWithARemittance() throws Exception {
        State.Account account = signIn("0932001001", "ID");
        payee(account, "Q1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        JsonObject budi = payee(account, "Q2", "Budi", "ID", "BNI", "Bank Negara Indonesia", "1002");
        remittance(account, budi, "EU92001", "PROCESSING", 0, 2500);

        Activity problem = remitRow(R.id.ll_remit_problem);
        assertEquals(RemitProblemAry.class, problem.getClass());
        awaitIdle();
        pick(problem, R.id.ll_remit_problem_payee, R.id.lv_payee, R.id.edt_payee_search, "budi");
        assertEquals("Budi", text(problem, R.id.tv_remit_problem_payee));
        Activity found = tapToNext(problem, R.id.btn_remit_problem_search);
        assertEquals(RemitProblemStep1SearchAty.class, found.getClass());
        ListView rows = found.findViewById(R.id.lv_remit_problem_step1);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_item_remit_problem_report).performClick();
        Activity form = nextScreen();
        assertEquals(RemitProblemStep2FeedbackAty.class, form.getClass());

        tap(form, R.id.btn_remit_problem_step2_send);
        assertTrue(dialog(form.getString(R.string.remit_problem_step2_content_null)));
        dismissDialog();
        type(form, R.id.edt_remit_problem_step2_input, "The money has not arrived.");
        Activity done = tapToNext(form, R.id.btn_remit_problem_step2_send);
        assertEquals(RemitProblemStep3CompleteAty.class, done.getClass());
        assertTrue(problem.isFinishing() && found.isFinishing() && form.isFinishing());

        JsonObject report = StandInServer.start().community.reports.get(0);
        assertEquals("EU92001", report.get("remitNo").getAsString());
        assertEquals("UNREPLIED", report.get("readStatus").getAsString());
        assertTrue(report.get("content").toString().contains("The money has not arrived."));
    }

    /** The problem search: a start after the end is refused; no remittance in range says so. */
    @Test
    public void problemSearchDateRulesAndNoRecords() throws Exception {
        State.Account account = signIn("0932001002", "ID");
        JsonObject sari = payee(account, "T1", "Sari", "ID", "BCA", "Bank Central Asia", "1001");
        remittance(account, sari, "EU93001", "TRANSFERRED", 10, 2500);

        Activity problem = remitRow(R.id.ll_remit_problem);
        awaitIdle();
        pick(problem, R.id.ll_remit_problem_payee, R.id.lv_payee, R.id.edt_payee_search, "sari");
        tap(problem, R.id.btn_remit_problem_search);
        assertTrue(dialog(problem.getString(R.string.remit_record_no_data)));
        dismissDialog();

        int year = Calendar.getInstance().get(Calendar.YEAR);
        pickYear(problem, R.id.edt_remit_problem_end, year - 1);
        tap(problem, R.id.btn_remit_problem_search);
        assertTrue(dialog("The start date is after the end date."));
    }

    /** Opens a date field's picker, turns its year wheel to the year and taps finish. */
    private static void pickYear(Activity screen, int field, int year) throws Exception {
        tap(screen, field);
        BirthdayPickerDialog picker = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        picker.yearView.setCurrentItem(year - 1911);
        picker.finishView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
