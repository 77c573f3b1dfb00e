package com.quadanix.eui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MemberPointRecordAty;
import com.quadanix.eui.activity.PointLeaderboardActivity;
import com.quadanix.eui.activity.PointRankingboardActivity;
import com.quadanix.eui.home.CouponFragment;
import com.quadanix.eui.home.MemberFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.State;

/** M21, M22: points to receive and their history, the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class PointsFlowTest extends ScreenTest {
    @Test
    public void pointsAreReceivedThenShownInTheHistory() throws Exception {
        State.Account account = Community.signedIn("Yuni");
        synchronized (state) {
            account.points = 5;
            community.grant(account.phone, "Birthday gift", 30);
            community.grant(account.phone, "Survey", 15);
        }
        MemberFragment member = (MemberFragment) Community.tab(R.id.main_tab_member, MemberFragment.class);
        Activity points = AppDriver.tapToNext(member.getView().findViewById(R.id.rl_member_point_record));
        assertEquals(MemberPointRecordAty.class, points.getClass());
        assertEquals(View.VISIBLE, points.findViewById(R.id.linear_layout_title_original).getVisibility());
        ListView list = points.findViewById(R.id.lv_points);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5", ((TextView) points.findViewById(R.id.tv_points_coin)).getText().toString());

        points.findViewById(R.id.btn_points_receive).performClick();
        assertTrue(AppDriver.dialog("45 points received."));
        assertEquals("50", ((TextView) points.findViewById(R.id.tv_points_coin)).getText().toString());
        assertEquals(View.GONE, points.findViewById(R.id.btn_points_receive).getVisibility());
        synchronized (state) {
            assertEquals(50, account.points);
        }
        Community.dismiss();

        points.findViewById(R.id.rb_points_history).performClick();
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && ((String) list.getAdapter().getItem(0)).contains("\"title\""));
        assertEquals("+15", new JSONObject((String) list.getAdapter().getItem(0)).getString("point"));
        assertEquals("Birthday gift", new JSONObject((String) list.getAdapter().getItem(1)).getString("title"));
    }

    @Test
    public void nothingToReceiveShowsTheEmptyState() throws Exception {
        Community.signedIn("Empty");
        Activity points = AppDriver.launch(MemberPointRecordAty.class, new Intent());
        View empty = points.findViewById(R.id.ll_points_no_record);
        AppDriver.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Community.text(R.string.points_no_point), ((TextView) points.findViewById(R.id.tv_points_no_record)).getText().toString());
        assertEquals(View.GONE, points.findViewById(R.id.btn_points_receive).getVisibility());
    }

    @Test
    public void leaderboardFromTheCouponTabShowsMyRank() throws Exception {
        State.Account account = Community.signedIn("Rank");
        int rank;
        synchronized (state) {
            account.points = 900000;
            rank = community.rankOf(account);
        }
        CouponFragment coupon = (CouponFragment) Community.tab(R.id.main_tab_coupon, CouponFragment.class);
        Activity points = AppDriver.tapToNext(coupon.getView().findViewById(R.id.frame_layout_leaderboard));
        assertEquals(MemberPointRecordAty.class, points.getClass());
        assertEquals(View.VISIBLE, points.findViewById(R.id.linear_layout_title_from_coupon_fragment).getVisibility());
        assertEquals(View.GONE, points.findViewById(R.id.linear_layout_title_original).getVisibility());
        AppDriver.until(() -> !((TextView) points.findViewById(R.id.tv_points_coin)).getText().toString().equals(""));

        Thread.sleep(350);
        Activity board = AppDriver.tapToNext(points.findViewById(R.id.frame_layout_leaderboard));
        assertEquals(PointRankingboardActivity.class, board.getClass());
        ListView list = board.findViewById(R.id.listview);
        AppDriver.until(() -> list.getAdapter() != null);
        Community.frame();
        String expected = String.format(Community.text(R.string.points_leaderboard_how_ranking), rank);
        // The screen's own rank line (the rows have a rankingTextView too).
        TextView myRank = null;
        android.view.ViewGroup screen = (android.view.ViewGroup) list.getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View found = screen.getChildAt(i) == list ? null : screen.getChildAt(i).findViewById(R.id.rankingTextView);
            myRank = found != null ? (TextView) found : myRank;
        }
        assertEquals(expected, myRank.getText().toString());
        assertEquals("SELF", new JSONObject((String) list.getAdapter().getItem(rank - 1)).getString("type"));

        // The coupon tab's own rank tab.
        Thread.sleep(350);
        coupon = (CouponFragment) Community.tab(R.id.main_tab_coupon, CouponFragment.class);
        com.google.android.material.tabs.TabLayout tabs = coupon.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        TextView ranking = coupon.getView().findViewById(R.id.text_view_ranking);
        AppDriver.until(() -> ranking.getText().toString().equals(expected));
        assertEquals(expected, ranking.getText().toString());
        RecyclerView rankList = coupon.getView().findViewById(R.id.recycler_view_rank);
        assertTrue(rankList.getAdapter().getItemCount() >= rank);
    }

    @Test
    public void leaderboardScreenFromItsIntentListsTheRanking() throws Exception {
        State.Account account = Community.signedIn("Intent");
        synchronized (state) {
            account.points = 1;
        }
        Activity board = AppDriver.launch(PointLeaderboardActivity.class, new Intent());
        RecyclerView list = board.findViewById(R.id.recyclerView);
        AppDriver.until(() -> list.getAdapter() != null);
        synchronized (state) {
            long members = state.accounts.values().stream().filter(other -> !other.deleted).count();
            assertEquals(Math.min(100, members), list.getAdapter().getItemCount());
        }
    }
}
