package com.quadanix.eui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.home.CouponFragment;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.State;

/** M23, M24: points exchanged for a coupon, my coupons and the partner app that takes them. */
@RunWith(RobolectricTestRunner.class)
public class CouponFlowTest extends ScreenTest {
    /** The coupon tab once its exchangeable list is shown. */
    private static CouponFragment couponTab() throws InterruptedException {
        CouponFragment coupon = (CouponFragment) Community.tab(R.id.main_tab_coupon, CouponFragment.class);
        RecyclerView list = coupon.getView().findViewById(R.id.recycler_view_exchange);
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Community.frame();
        return coupon;
    }

    /** Confirms the dialog; waits until the points and then the exchangeable list are reloaded. */
    private static void confirm(Dialog dialog, CouponFragment coupon, String pointsAfter) throws InterruptedException {
        RecyclerView list = coupon.getView().findViewById(R.id.recycler_view_exchange);
        TextView points = coupon.getView().findViewById(R.id.text_view_points_coin);
        RecyclerView.Adapter<?> before = list.getAdapter();
        dialog.findViewById(R.id.button_ok).performClick();
        AppDriver.until(() -> points.getText().toString().equals(pointsAfter) && list.getAdapter() != before);
    }

    /** Taps exchange on the first coupon; returns the confirmation dialog. */
    private static Dialog exchangeFirst(CouponFragment coupon) {
        RecyclerView list = coupon.getView().findViewById(R.id.recycler_view_exchange);
        list.getChildAt(0).findViewById(R.id.frame_layout_exchange).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pointsBuyACouponThatAppearsUnderMine() throws Exception {
        State.Account account = Community.signedIn("Tono");
        synchronized (state) {
            account.points = 130;
        }
        CouponFragment coupon = couponTab();
        TextView points = coupon.getView().findViewById(R.id.text_view_points_coin);
        assertEquals("130", points.getText().toString());

        Dialog dialog = exchangeFirst(coupon);
        assertTrue(AppDriver.dialogShows("Spend 100 points on a 50 discount?"));
        confirm(dialog, coupon, "30");
        assertEquals("30", points.getText().toString());
        synchronized (state) {
            assertEquals(30, account.points);
            List<JsonObject> mine = state.coupons.get(account.phone);
            assertEquals(1, mine.size());
            assertEquals("50", mine.get(0).get("discount").getAsString());
        }

        ((TabLayout) coupon.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = coupon.getView().findViewById(R.id.recycler_view_exchange);
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        Community.frame();
        assertEquals("NT$50 off at MyMind", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());
    }

    @Test
    public void tooFewPointsShowsTheServersAlertAndKeepsThePoints() throws Exception {
        State.Account account = Community.signedIn("Poor");
        synchronized (state) {
            account.points = 99;
        }
        Dialog dialog = exchangeFirst(couponTab());
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(AppDriver.dialog("You do not have enough points."));
        synchronized (state) {
            assertEquals(99, account.points);
            assertTrue(state.coupons.getOrDefault(account.phone, List.of()).isEmpty());
        }
    }

    @Test
    public void myCouponOpensThePartnerAppOrItsStorePage() throws Exception {
        State.Account account = Community.signedIn("Mira");
        synchronized (state) {
            account.points = 200;
        }
        CouponFragment coupon = couponTab();
        confirm(exchangeFirst(coupon), coupon, "100");
        ((TabLayout) coupon.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = coupon.getView().findViewById(R.id.recycler_view_exchange);
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        Community.frame();

        list.getChildAt(0).findViewById(R.id.frame_layout_my_mind_shopping).performClick();
        Intent partner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.cinpos.mymind", "com.cinpos.mymind.activity.SplashAty"), partner.getComponent());
        assertEquals(AppUtils.getToken(coupon.getActivity()), partner.getStringExtra("euiToken"));

        // Without the partner app, the Play Store's page of it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cinpos.mymind")).setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        Thread.sleep(350);
        list.getChildAt(0).findViewById(R.id.frame_layout_my_mind_shopping).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.cinpos.mymind"), sent.getData());
        assertEquals("com.android.vending", sent.getPackage());
    }
}
