package com.quadanix.eui.remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.RemitMoneyCouponAty;
import com.quadanix.eui.activity.RemitMoneyStep2DetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.State;

/** R3: a coupon in the send form, picked from the list or typed as a code. */
@RunWith(RobolectricTestRunner.class)
public class RemitCouponTest extends ScreenTest {
    @Test
    public void couponPickedFromTheListRaisesTheRateAndLowersTheFee() throws Exception {
        State.Account account = RemitScreens.accountWithPayee(server, "0931000301");
        List<JsonObject> coupons = new ArrayList<>();
        coupons.add(coupon("CP301", "Fifty off, five more", 5, 50));
        server.state.coupons.put(account.phone, coupons);
        Activity form = RemitScreens.openFormWithPayee();

        RemitScreens.tap(form, R.id.rl_remit_money_coupon);
        Activity picker = RemitScreens.nextScreen();
        assertEquals(RemitMoneyCouponAty.class, picker.getClass());
        ListView list = picker.findViewById(R.id.lv_remit_money_coupon);
        AppDriver.until(() -> list.getAdapter() != null);
        list.getAdapter().getView(1, null, list).findViewById(R.id.rb_item_remit_money_coupon).performClick();
        RemitScreens.tap(picker, R.id.btn_remit_money_coupon_send);
        RemitScreens.returnResult(form, picker);
        RemitScreens.resume(form);
        AppDriver.until(() -> RemitSendTest.text(form, R.id.tv_remit_money_plus_rate).equals("+5.00"));
        assertEquals("Fifty off, five more", RemitSendTest.text(form, R.id.tv_remit_money_coupon));
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.remit_money_fee), "100"),
                RemitSendTest.text(form, R.id.tv_remit_money_fee));

        RemitScreens.tap(form, R.id.edt_remit_money_store);
        RemitScreens.pickInListDialog(0);
        RemitScreens.tap(form, R.id.edt_remit_money_purpose);
        RemitScreens.pickInListDialog(0);
        ((EditText) form.findViewById(R.id.edt_remit_money_amount)).setText("5000");
        assertEquals("2,676,250 IDR", RemitSendTest.text(form, R.id.tv_remit_money_exchange));
        RemitScreens.tap(form, R.id.btn_remit_money_send);
        Activity review = RemitScreens.nextScreen();
        assertEquals(RemitMoneyStep2DetailAty.class, review.getClass());
        assertEquals("- 50", RemitSendTest.text(review, R.id.tv_remit_money_detail_fee_discount));
        assertEquals("5,100", RemitSendTest.text(review, R.id.tv_remit_money_detail_total_amount));
        assertEquals("≒ 2,676,250", RemitSendTest.text(review, R.id.tv_remit_money_detail_exchange));
    }

    @Test
    public void typedCodeIsCheckedByTheServerAndAnEmptyChoiceByTheApp() throws Exception {
        State.Account account = RemitScreens.accountWithPayee(server, "0931000302");
        JsonObject serial = coupon("", "Spring ten", 0, 10);
        serial.remove("couponID");
        server.remit.serials.put("SPRING10", serial);
        Activity form = RemitScreens.openFormWithPayee();
        RemitScreens.tap(form, R.id.rl_remit_money_coupon);
        Activity picker = RemitScreens.nextScreen();
        ListView list = picker.findViewById(R.id.lv_remit_money_coupon);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        RemitScreens.tap(picker, R.id.btn_remit_money_coupon_send);
        assertTrue(AppDriver.dialogShows(RuntimeEnvironment.getApplication().getString(R.string.remit_money_coupon_null)));
        EditText code = picker.findViewById(R.id.edt_remit_money_coupon);
        code.setText("WINTER99");
        RemitScreens.tap(picker, R.id.btn_remit_money_coupon_send);
        AppDriver.until(() -> AppDriver.dialogShows("This coupon code does not exist."));
        assertTrue(AppDriver.dialogShows("This coupon code does not exist."));
        assertTrue(!picker.isFinishing());

        code.setText("SPRING10");
        RemitScreens.tap(picker, R.id.btn_remit_money_coupon_send);
        AppDriver.until(picker::isFinishing);
        RemitScreens.returnResult(form, picker);
        RemitScreens.resume(form);
        AppDriver.until(() -> RemitSendTest.text(form, R.id.tv_remit_money_coupon).equals("Spring ten"));
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.remit_money_fee), "140"),
                RemitSendTest.text(form, R.id.tv_remit_money_fee));
        assertEquals(1, server.state.coupons.get(account.phone).size());
    }

    @Test
    public void codeTypedBeforeTheListArrivesIsSentToTheServer() throws Exception {
        RemitScreens.accountWithPayee(server, "0931000303");
        JsonObject serial = coupon("", "Summer twenty", 0, 20);
        serial.remove("couponID");
        server.remit.serials.put("SUMMER20", serial);
        Activity form = RemitScreens.openFormWithPayee();
        Activity picker;
        // The server answers nothing while it is held, so the list has not arrived yet.
        synchronized (server.state) {
            RemitScreens.tap(form, R.id.rl_remit_money_coupon);
            picker = RemitScreens.nextScreen();
            ((EditText) picker.findViewById(R.id.edt_remit_money_coupon)).setText("SUMMER20");
            RemitScreens.tap(picker, R.id.btn_remit_money_coupon_send);
        }
        AppDriver.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Summer twenty", shadowOf(picker).getResultIntent().getStringExtra("couponName"));
    }

    static JsonObject coupon(String id, String name, int extraRate, int minusFee) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("couponID", id);
        coupon.addProperty("name", name);
        coupon.addProperty("extraRate", extraRate);
        coupon.addProperty("minusFee", minusFee);
        coupon.addProperty("country", "ID");
        coupon.addProperty("isUsed", "0");
        return coupon;
    }
}
