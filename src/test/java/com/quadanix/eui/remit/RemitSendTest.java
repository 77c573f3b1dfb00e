package com.quadanix.eui.remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RemitMoneyStep1FillinAty;
import com.quadanix.eui.activity.RemitMoneyStep1FillinCodeAty;
import com.quadanix.eui.activity.RemitMoneyStep2DetailAty;
import com.quadanix.eui.activity.RemitMoneyStep3PaperAty;
import com.quadanix.eui.activity.RemitMoneyStep4PaymentAty;
import com.quadanix.eui.activity.RemitPayeeListAty;
import com.quadanix.eui.activity.SignatureOldAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import standin.State;

/** R1: sending money to a payee, from the remit tab to the payment codes. */
@RunWith(RobolectricTestRunner.class)
public class RemitSendTest extends ScreenTest {
    @Test
    public void sendsMoneyWithTheSmsCodeReviewAndSignature() throws Exception {
        State.Account account = RemitScreens.accountWithPayee(server, "0931000001");
        Activity form = RemitScreens.openFormWithPayee();
        RemitScreens.tap(form, R.id.edt_remit_money_store);
        RemitScreens.pickInListDialog(1);
        RemitScreens.tap(form, R.id.edt_remit_money_purpose);
        RemitScreens.pickInListDialog(0);
        ((EditText) form.findViewById(R.id.edt_remit_money_amount)).setText("12000");
        assertEquals("6,363,000 IDR", ((TextView) form.findViewById(R.id.tv_remit_money_exchange)).getText().toString());

        RemitScreens.tap(form, R.id.btn_remit_money_send);
        Activity code = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep1FillinCodeAty.class, code.getClass());
        ((EditText) code.findViewById(R.id.edt_remit_money_fill_code_code)).setText(server.state.lastSms(account.phone).code);
        RemitScreens.tap(code, R.id.btn_remit_money_fill_code_send);
        Activity review = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep2DetailAty.class, review.getClass());
        assertEquals("12,000", text(review, R.id.tv_remit_money_detail_amount));
        assertEquals("150", text(review, R.id.tv_remit_money_detail_fee));
        assertEquals("12,150", text(review, R.id.tv_remit_money_detail_total_amount));
        assertEquals("≒ 6,363,000", text(review, R.id.tv_remit_money_detail_exchange));

        RemitScreens.tap(review, R.id.btn_remit_money_detail_send);
        Activity terms = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep3PaperAty.class, terms.getClass());
        RemitScreens.tap(terms, R.id.iv_remit_money_paper_sign);
        Activity signature = RemitScreens.nextScreen();
        assertEquals(SignatureOldAty.class, signature.getClass());
        sign(signature.findViewById(R.id.sign_view));
        RemitScreens.tap(signature, R.id.btn_sign_ok);
        RemitScreens.returnResult(terms, signature);
        View hint = terms.findViewById(R.id.tv_remit_money_paper_sign_hint);
        AppDriver.until(() -> hint.getVisibility() == View.GONE);
        RemitScreens.tap(terms, R.id.btn_remit_money_paper_send);
        Activity payment = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep4PaymentAty.class, payment.getClass());

        JsonObject made = server.state.remittances.get(server.state.remittances.size() - 1);
        assertEquals(account.phone, made.get("phone").getAsString());
        assertEquals("UNPAID", made.get("tradingStatus").getAsString());
        assertEquals("family", made.get("store").getAsString());
        assertEquals(12000, made.get("amount").getAsInt());
        assertTrue(made.get("signed").getAsBoolean());
        assertEquals(made.get("remitNo").getAsString(), text(payment, R.id.tv_remit_money_payment_remitid));
        assertEquals("12,150", text(payment, R.id.tv_remit_money_payment_total_amount));
        assertEquals(made.get("barcode2").getAsString(), text(payment, R.id.tv_remit_money_payment_barcode_2));
    }

    @Test
    public void formNamesTheFirstMissingFieldCapsTheAmountAndPricesTheForeignAmount() throws Exception {
        RemitScreens.accountWithPayee(server, "0931000011");
        Activity form = RemitScreens.openForm();
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        assertTrue(AppDriver.dialogShows(string(R.string.remit_money_payee_hint)));
        RemitScreens.pickPayee(form);
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        assertTrue(AppDriver.dialogShows(string(R.string.remit_money_store_null)));
        RemitScreens.tap(form, R.id.edt_remit_money_store);
        RemitScreens.pickInListDialog(0);
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        assertTrue(AppDriver.dialogShows(string(R.string.remit_money_purpose_hint)));

        EditText amount = form.findViewById(R.id.edt_remit_money_amount);
        amount.setText("40000");
        assertEquals(String.format(string(R.string.remit_money_max_amount), "30000"), ShadowToast.getTextOfLatestToast());
        assertEquals("30,000", amount.getText().toString());

        RemitScreens.tap(form, R.id.tv_remit_money_typing_idr);
        assertEquals("", amount.getText().toString());
        amount.setText("2651251");
        assertEquals("5,001 TWD", text(form, R.id.tv_remit_money_exchange));
        ShadowDialog.getLatestDialog().dismiss();
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        assertTrue(AppDriver.dialogShows(string(R.string.remit_money_purpose_hint)));
        RemitScreens.tap(form, R.id.edt_remit_money_purpose);
        RemitScreens.pickInListDialog(1);
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        Activity review = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep2DetailAty.class, review.getClass());
        assertEquals("5,001", text(review, R.id.tv_remit_money_detail_amount));
        assertEquals("5,151", text(review, R.id.tv_remit_money_detail_total_amount));
        assertEquals("≒ 2,651,251", text(review, R.id.tv_remit_money_detail_exchange));
        assertEquals("Savings", text(review, R.id.tv_remit_money_detail_purpose));
    }

    @Test
    public void wrongSmsCodeIsRefusedAndAResentCodeLeadsToTheReview() throws Exception {
        State.Account account = RemitScreens.accountWithPayee(server, "0931000012");
        Activity form = RemitScreens.openFormWithPayee();
        RemitScreens.tap(form, R.id.edt_remit_money_store);
        RemitScreens.pickInListDialog(2);
        RemitScreens.tap(form, R.id.edt_remit_money_purpose);
        RemitScreens.pickInListDialog(0);
        ((EditText) form.findViewById(R.id.edt_remit_money_amount)).setText("15000");
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        Activity code = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep1FillinCodeAty.class, code.getClass());
        String first = server.state.lastSms(account.phone).code;
        EditText input = code.findViewById(R.id.edt_remit_money_fill_code_code);
        input.setText(first.equals("000000") ? "111111" : "000000");
        RemitScreens.tap(code, R.id.btn_remit_money_fill_code_send);
        AppDriver.until(() -> AppDriver.dialogShows("The verification code is wrong."));
        assertTrue(AppDriver.dialogShows("The verification code is wrong."));

        RemitScreens.tap(code, R.id.btn_remit_money_fill_code_resend);
        // The screen keeps the resent code's codeID once the reply has reached it.
        AppDriver.until(() -> server.state.lastSms(account.phone).codeID.equals(ReflectionHelpers.getField(code, "codeId")));
        input.setText(server.state.lastSms(account.phone).code);
        RemitScreens.tap(code, R.id.btn_remit_money_fill_code_send);
        Activity review = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep2DetailAty.class, review.getClass());
        assertEquals("15,000", text(review, R.id.tv_remit_money_detail_amount));
        assertEquals("Budi Hartono (Brother)", text(review, R.id.tv_remit_money_detail_payee_name));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Draws a long zigzag across the pad, as a finger would. */
    static void sign(View pad) {
        long time = SystemClock.uptimeMillis();
        int width = pad.getWidth();
        int height = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 1; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE,
                    (i % 2 == 0 ? 5 : width - 5), height * i / 21f, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, width - 5, height - 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
