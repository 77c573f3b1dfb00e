package com.quadanix.eui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.HomeRealtimeAty;
import com.quadanix.eui.activity.RemitMoneyStep4PaymentAty;
import com.quadanix.eui.activity.RemitProblemStep2FeedbackAty;
import com.quadanix.eui.activity.RemitProblemStep3CompleteAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;

/** A15 the remittances in progress: pay one, or report a problem with one. */
@RunWith(RobolectricTestRunner.class)
public class HomeRealtimeTest extends ScreenTest {
    @Test
    public void remittancesInProgressLeadToPaymentAndToAProblemReport() throws Exception {
        state.remittances.add(HomeFixtures.remittance("0930000021", "R930000021A", "UNPAID"));
        JsonObject processing = HomeFixtures.remittance("0930000021", "R930000021B", "PROCESSING");
        processing.addProperty("foreignAmount", 2651250.5);
        state.remittances.add(processing);
        state.remittances.add(HomeFixtures.remittance("0930000021", "R930000021C", "TRANSFERRED"));
        Activity main = HomeRateNewsTest.loggedInHome("0930000021", "Siti");
        main.findViewById(R.id.ll_home_processing_area).performClick();
        Activity realtime = AppDriver.next(Duration.ZERO);
        assertEquals(HomeRealtimeAty.class, realtime.getClass());
        ListView list = realtime.findViewById(R.id.lv_realtime_remit);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals("2 in progress", ((TextView) realtime.findViewById(R.id.tv_realtime_number)).getText().toString());

        View unpaid = list.getAdapter().getView(0, null, list);
        assertEquals("R930000021A", ((TextView) unpaid.findViewById(R.id.tv_item_realtime_remit_id)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_realtime_pay).getVisibility());
        assertEquals("≒ 2,651,250.5 IDR", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_realtime_exchange)).getText().toString());
        unpaid.findViewById(R.id.btn_item_realtime_pay).performClick();
        Activity[] next = new Activity[1];
        AppDriver.until(() -> (next[0] = AppDriver.next(Duration.ZERO)) != null);
        assertEquals(RemitMoneyStep4PaymentAty.class, next[0].getClass());
        assertEquals("R930000021A", ((TextView) next[0].findViewById(R.id.tv_remit_money_payment_remitid)).getText().toString());
        assertEquals("Sari Dewi(Mom)", ((TextView) next[0].findViewById(R.id.tv_remit_money_payment_payee_name)).getText().toString());

        Thread.sleep(350);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_realtime_feedback).performClick();
        Activity feedback = AppDriver.next(Duration.ZERO);
        assertEquals(RemitProblemStep2FeedbackAty.class, feedback.getClass());
        assertEquals("R930000021B", ((TextView) feedback.findViewById(R.id.tv_remit_problem_step2_remitid)).getText().toString());
        assertEquals("2,651,250.5 IDR", ((TextView) feedback.findViewById(R.id.tv_remit_problem_step2_exchange)).getText().toString());
        ((EditText) feedback.findViewById(R.id.edt_remit_problem_step2_input)).setText("The money has not arrived.");
        feedback.findViewById(R.id.btn_remit_problem_step2_send).performClick();
        AppDriver.until(() -> (next[0] = AppDriver.next(Duration.ZERO)) != null);
        assertEquals(RemitProblemStep3CompleteAty.class, next[0].getClass());
        java.util.List<JsonObject> reports = StandInServer.start().community.reports;
        JsonObject report = reports.get(0);
        assertEquals("930000021", report.get("phone").getAsString());
        assertEquals("R930000021B", report.get("remitNo").getAsString());
        assertTrue(report.get("content").toString().contains("The money has not arrived."));
    }

    @Test
    public void noRemittanceInProgressHidesTheHomeRowAndListsNone() throws Exception {
        state.remittances.add(HomeFixtures.remittance("0930000022", "R930000022A", "EXPIRED"));
        Activity main = HomeRateNewsTest.loggedInHome("0930000022", "Wulan");
        assertEquals(View.GONE, main.findViewById(R.id.ll_home_processing_area).getVisibility());

        Activity realtime = AppDriver.launch(HomeRealtimeAty.class, new Intent());
        ListView list = realtime.findViewById(R.id.lv_realtime_remit);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0 in progress", ((TextView) realtime.findViewById(R.id.tv_realtime_number)).getText().toString());
    }
}
