package com.quadanix.eui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MemberMileageAty;
import com.quadanix.eui.home.CouponFragment;
import com.quadanix.eui.home.HomeFragment;
import com.quadanix.eui.home.MemberFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.State;

/** M25: mileage missions and their rewards. */
@RunWith(RobolectricTestRunner.class)
public class MileageFlowTest extends ScreenTest {
    private static JSONObject row(ListView list, int position) throws Exception {
        return new JSONObject((String) list.getAdapter().getItem(position));
    }

    /** Rows of missions are tall: a tall screen shows them all. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void reachedMissionsRewardIsReceivedOnce() throws Exception {
        State.Account account = Community.signedIn("Miles");
        synchronized (state) {
            JsonObject remittance = new JsonObject();
            remittance.addProperty("phone", account.phone);
            remittance.addProperty("remitNo", "M" + account.phone);
            state.remittances.add(remittance);
        }
        MemberFragment member = (MemberFragment) Community.tab(R.id.main_tab_member, MemberFragment.class);
        View dot = member.getView().findViewById(R.id.iv_member_mileage_new);
        AppDriver.until(() -> dot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dot.getVisibility());
        Activity mileage = AppDriver.tapToNext(member.getView().findViewById(R.id.rl_member_mileage));
        assertEquals(MemberMileageAty.class, mileage.getClass());
        ListView list = mileage.findViewById(R.id.lv_member_mileage);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals("REMIT", row(list, 1).getString("titleType"));
        assertEquals("1", row(list, 1).getString("hasReward"));
        assertEquals(20, row(list, 1).getInt("rewardPoint"));
        assertEquals("1 / 5", row(list, 1).getString("timesWord"));

        Community.frame();
        ListView before = list;
        Object adapter = list.getAdapter();
        list.getChildAt(1).findViewById(R.id.btn_item_member_mileage_receive).performClick();
        assertTrue(AppDriver.dialog("20 points received."));
        AppDriver.until(() -> before.getAdapter() != adapter);
        assertEquals("0", row(list, 1).getString("hasReward"));
        assertEquals("EARNED", row(list, 1).getJSONArray("content").getJSONObject(0).getString("iconStatus"));
        synchronized (state) {
            assertEquals(20, account.points);
        }

        // A row without a reward to receive sends nothing.
        Community.dismiss();
        Community.frame();
        list.getChildAt(1).findViewById(R.id.btn_item_member_mileage_receive).performClick();
        Community.frame();
        synchronized (state) {
            assertEquals(20, account.points);
        }
    }

    @Test
    public void missionsOpenFromTheHomeAndCouponTabs() throws Exception {
        Community.signedIn("Entry");
        HomeFragment home = (HomeFragment) Community.tab(R.id.main_tab_home, HomeFragment.class);
        assertEquals(MemberMileageAty.class, AppDriver.tapToNext(home.getView().findViewById(R.id.iv_home_reward)).getClass());
        Thread.sleep(350);
        CouponFragment coupon = (CouponFragment) Community.tab(R.id.main_tab_coupon, CouponFragment.class);
        assertEquals(MemberMileageAty.class, AppDriver.tapToNext(coupon.getView().findViewById(R.id.frame_layout_how_to_get)).getClass());
    }
}
