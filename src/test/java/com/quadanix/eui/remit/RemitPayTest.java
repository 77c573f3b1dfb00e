package com.quadanix.eui.remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.PaymentBarcodeViewAty;
import com.quadanix.eui.activity.RemitMoneyStep4PaymentAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.State;

/** R2: paying a pending remittance at a store and following its status. */
@RunWith(RobolectricTestRunner.class)
public class RemitPayTest extends ScreenTest {
    @Test
    public void pendingRemittanceShowsItsCodesFollowsItsStatusAndAsksForARating() throws Exception {
        State.Account account = RemitScreens.accountWithPayee(server, "0931000201");
        JsonObject remittance = pending(account, "7-11", 3000);
        Activity payment = open(remittance);
        String paymentNo = remittance.get("paymentNo").getAsString();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.ll_remit_money_payment_qrcode).getVisibility());
        assertEquals(paymentNo, RemitScreens.decode(image(payment, R.id.iv_remit_money_payment_qrcode)));
        assertEquals(paymentNo, RemitSendTest.text(payment, R.id.tv_remit_money_payment_qrcode));
        assertEquals(string(R.string.remit_money_payment_status_unpay), RemitSendTest.text(payment, R.id.tv_remit_money_payment_pb_status));

        String remitNo = remittance.get("remitNo").getAsString();
        server.remit.paidAtStore(remitNo);
        TextView status = payment.findViewById(R.id.tv_remit_money_payment_pb_status);
        runClock(() -> status.getText().toString().equals(string(R.string.remit_money_payment_status_processing)));
        assertEquals(string(R.string.remit_money_payment_status_processing), status.getText().toString());

        server.remit.transferred(remitNo);
        RemitScreens.tap(payment, R.id.btn_remit_money_payment_update);
        AppDriver.until(() -> status.getText().toString().equals(string(R.string.remit_money_payment_status_complete)));
        assertEquals(string(R.string.remit_money_payment_status_complete), status.getText().toString());
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((ViewGroup) rating.findViewById(R.id.rtb_dialog_transfer_rating)).getChildAt(3).performClick();
        rating.findViewById(R.id.btn_dialog_transfer_rating).performClick();
        AppDriver.until(() -> !rating.isShowing());
        JsonObject kept = server.state.remittances.stream()
                .filter(r -> r.get("remitNo").getAsString().equals(remitNo)).findFirst().get();
        assertEquals(4, kept.get("rating").getAsInt());

        Intent codes = new Intent();
        codes.putExtra("PAYMENT_BARCODE_1", "EU2612AB");
        codes.putExtra("PAYMENT_BARCODE_2", "EU00000131");
        codes.putExtra("PAYMENT_BARCODE_3", "EU000003150");
        Activity barcodes = AppDriver.launch(PaymentBarcodeViewAty.class, codes);
        assertEquals("EU00000131", RemitScreens.decode(image(barcodes, R.id.iv_payment_barcode_2)));
        assertEquals("EU00000131", RemitSendTest.text(barcodes, R.id.tv_payment_barcode_2));
    }

    @Test
    public void storeBarcodesAndPollingStopsOnceTransferredOrExpired() throws Exception {
        State.Account account = RemitScreens.accountWithPayee(server, "0931000202");
        JsonObject family = pending(account, "family", 2000);
        Activity payment = open(family);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.rl_remit_money_payment_barcode).getVisibility());
        for (int i = 1; i <= 3; i++) {
            String barcode = family.get("barcode" + i).getAsString();
            int image = new int[]{R.id.iv_remit_money_payment_barcode_1, R.id.iv_remit_money_payment_barcode_2, R.id.iv_remit_money_payment_barcode_3}[i - 1];
            int text = new int[]{R.id.tv_remit_money_payment_barcode_1, R.id.tv_remit_money_payment_barcode_2, R.id.tv_remit_money_payment_barcode_3}[i - 1];
            assertEquals(barcode, RemitScreens.decode(image(payment, image)));
            assertEquals(barcode, RemitSendTest.text(payment, text));
        }

        String remitNo = family.get("remitNo").getAsString();
        TextView status = payment.findViewById(R.id.tv_remit_money_payment_pb_status);
        String unpaid = string(R.string.remit_money_payment_status_unpay);
        String complete = string(R.string.remit_money_payment_status_complete);
        runClock(() -> server.remit.statusLookups.getOrDefault(remitNo, 0) == 2 && status.getText().toString().equals(unpaid));
        server.remit.transferred(remitNo);
        runClock(() -> status.getText().toString().equals(complete));
        assertEquals(complete, status.getText().toString());
        assertEquals(3, (int) server.remit.statusLookups.get(remitNo));
        AppDriver.next(Duration.ofSeconds(35));
        Thread.sleep(300);
        assertEquals(3, (int) server.remit.statusLookups.get(remitNo));

        server.remit.payMinutes = -5;
        JsonObject late;
        try {
            late = pending(account, "OK", 1000);
        } finally {
            server.remit.payMinutes = 3 * 24 * 60;
        }
        Activity expired = open(late);
        assertEquals(string(R.string.remit_money_payment_seal_expired), RemitSendTest.text(expired, R.id.tv_remit_money_payment_pb_status));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.iv_remit_money_payment_barcode_expired).getVisibility());
        AppDriver.next(Duration.ofSeconds(35));
        Thread.sleep(300);
        assertEquals(1, (int) server.remit.statusLookups.get(late.get("remitNo").getAsString()));
    }

    /** Lets the clock run a second at a time (replies arriving meanwhile) until the condition holds. */
    static void runClock(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int second = 0; second < 40 && !condition.getAsBoolean(); second++) {
            AppDriver.next(Duration.ofSeconds(1));
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A remittance made with the app's payment call, unpaid. */
    static JsonObject pending(State.Account account, String store, int amount) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("token", server.state.newToken(account));
        body.addProperty("sign", "signature");
        body.addProperty("orderID", "ORDER" + account.phone);
        body.addProperty("accountID", "P0" + account.phone);
        body.addProperty("couponID", "");
        body.addProperty("store", store);
        body.addProperty("amount", String.valueOf(amount));
        body.addProperty("amountType", "TWD");
        body.addProperty("purposeCode", "FAMILY");
        JsonObject reply = RemitScreens.call("payment", body);
        assertEquals(reply.toString(), 1, reply.get("status").getAsInt());
        return reply.getAsJsonObject("data");
    }

    /** Opens the payment screen as the records do: with the server's detail of the remittance. */
    static Activity open(JsonObject remittance) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("token", AppUtils.getToken(RuntimeEnvironment.getApplication()));
        body.addProperty("remitNo", remittance.get("remitNo").getAsString());
        Intent intent = new Intent();
        intent.putExtra("paymentData", RemitScreens.call("remitDetail", body).get("data").toString());
        Activity payment = AppDriver.launch(RemitMoneyStep4PaymentAty.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return payment;
    }

    static android.graphics.Bitmap image(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
