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
import com.quadanix.eui.activity.PaymentBarcodeViewAty;
import com.quadanix.eui.activity.RemitMoneyStep4PaymentAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** R2: paying a pending remittance at a store and following its status. */
@RunWith(RobolectricTestRunner.class)
public class RemitPayTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Before
    public void grantPermissions() {
        RemitScreens.grantPermissions();
    }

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
        AppDriver.next(Duration.ofSeconds(11));
        TextView status = payment.findViewById(R.id.tv_remit_money_payment_pb_status);
        AppDriver.until(() -> status.getText().toString().equals(string(R.string.remit_money_payment_status_processing)));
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
