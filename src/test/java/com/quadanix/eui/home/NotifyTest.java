package com.quadanix.eui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.HomeEventReceivePrizeAty;
import com.quadanix.eui.activity.HomeEventWebAty;
import com.quadanix.eui.activity.HomeUpComingInfoAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.NotifyMessageInfoAty;
import com.quadanix.eui.activity.NotifyTypeAty;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import standin.State;

/** A17 notifications: the tab, a type's list, one message; read, read-all and delete. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest extends ScreenTest {
    @Test
    public void readingANewsMessageOpensItsNewsAndTheBadgeFollows() throws Exception {
        signIn("0930000031");
        ActivityController<MainAty> controller = Robolectric.buildActivity(MainAty.class, new Intent()).setup();
        MainAty main = controller.get();
        // The badge shows the unread count before the notify tab is opened.
        TextView badge = main.findViewById(R.id.main_tab_notify_badge);
        AppDriver.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("6", badge.getText().toString());
        main.findViewById(R.id.main_tab_notify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView newsUnread = main.findViewById(R.id.tv_notify_system_read);
        AppDriver.until(() -> newsUnread.getText().length() > 0);
        assertEquals("3 unread", newsUnread.getText().toString());
        assertEquals("6", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.ll_notify_system).performClick();
        Activity type = AppDriver.next(Duration.ZERO);
        assertEquals(NotifyTypeAty.class, type.getClass());
        ListView list = type.findViewById(R.id.lv_type_notify);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Lunar New Year opening hours", ((TextView) row.findViewById(R.id.tv_item_notify_title)).getText().toString());
        list.performItemClick(row, 2, 2);
        Activity info = AppDriver.next(Duration.ZERO);
        assertEquals(NotifyMessageInfoAty.class, info.getClass());
        TextView title = info.findViewById(R.id.tv_notify_info_title);
        AppDriver.until(() -> NotifyFragment.needUnreadRefresh);
        assertEquals("Lunar New Year opening hours", title.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("M4")), home.read.get("930000031"));

        info.findViewById(R.id.btn_notify_info_link).performClick();
        Activity news = AppDriver.next(Duration.ZERO);
        assertEquals(HomeUpComingInfoAty.class, news.getClass());
        assertEquals("N3", news.getIntent().getStringExtra("NEWS_ID"));

        controller.pause().resume();
        assertEquals("2 unread", newsUnread.getText().toString());
        assertEquals("5", badge.getText().toString());
    }

    @Test
    public void eachMessageTypeOpensItsScreen() throws Exception {
        signIn("0930000032");
        String[][] routes = {{"M1", null}, {"M2", Intent.ACTION_VIEW}, {"M3", HomeEventWebAty.class.getName()},
                {"M5", HomeEventReceivePrizeAty.class.getName()}, {"M6", HomeEventWebAty.class.getName()}};
        for (String[] route : routes) {
            Activity info = AppDriver.launch(NotifyMessageInfoAty.class, new Intent().putExtra("NOTIFY_MSG_ID", route[0]));
            TextView content = info.findViewById(R.id.tv_notify_info_content);
            String expected = notification(route[0]).getString("content");
            AppDriver.until(() -> content.getText().toString().equals(expected));
            View link = info.findViewById(R.id.btn_notify_info_link);
            assertEquals(route[0], route[1] == null ? View.GONE : View.VISIBLE, link.getVisibility());
            link.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (route[1] == null) {
                assertEquals(null, started);
            } else if (route[1].equals(Intent.ACTION_VIEW)) {
                assertEquals("https://www.example.com/rates", started.getDataString());
            } else {
                assertEquals(route[1], started.getComponent().getClassName());
            }
            Thread.sleep(350);
        }
        // Opening them without "notifyFrom" still marks them read on the server.
        AppDriver.until(() -> home.read.get("930000032").size() == 5);
        assertEquals(new HashSet<>(Arrays.asList("M1", "M2", "M3", "M5", "M6")), home.read.get("930000032"));
    }

    @Test
    public void readAllAndDeleteChangeTheListsOnTheServerAndTheScreen() throws Exception {
        signIn("0930000033");
        Activity money = AppDriver.launch(NotifyTypeAty.class, new Intent().putExtra("msgType", "MONEY"));
        ListView list = money.findViewById(R.id.lv_type_notify);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        money.findViewById(R.id.tv_type_notify_read_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        View readAll = money.findViewById(R.id.tv_type_notify_read_all);
        AppDriver.until(() -> !readAll.isClickable());
        assertEquals(new HashSet<>(Arrays.asList("M1", "M2")), home.read.get("930000033"));
        assertFalse(money.findViewById(R.id.tv_type_notify_read_all).isClickable());

        // Select the second (older) message only and delete it.
        Thread.sleep(350);
        money.findViewById(R.id.tv_type_notify_edit).performClick();
        View second = list.getAdapter().getView(1, null, list);
        list.performItemClick(second, 1, 1);
        Thread.sleep(350);
        money.findViewById(R.id.btn_type_notify_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppDriver.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(new HashSet<>(Arrays.asList("M1")), home.deleted.get("930000033"));
        assertEquals(1, list.getAdapter().getCount());
        View left = list.getAdapter().getView(0, null, list);
        assertEquals("Rates are up", ((TextView) left.findViewById(R.id.tv_item_notify_title)).getText().toString());

        // The last one deleted leaves the empty list.
        Thread.sleep(350);
        money.findViewById(R.id.tv_type_notify_edit).performClick();
        list.performItemClick(left, 0, 0);
        Thread.sleep(350);
        money.findViewById(R.id.btn_type_notify_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppDriver.until(() -> money.findViewById(R.id.ll_type_notify_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, money.findViewById(R.id.ll_type_notify_no_data).getVisibility());
        assertTrue(home.deleted.get("930000033").contains("M2"));
    }

    @Test
    public void openingAMessageFromTheTabMarksOnlyThatMessageRead() throws Exception {
        signIn("0930000034");
        // "1" is also a substring of "12", which is listed first.
        JsonObject welcome = home.notifications.get(home.notifications.size() - 1);
        for (String id : new String[] {"1", "12"}) {
            JsonObject copy = welcome.deepCopy();
            copy.addProperty("msgID", id);
            home.notifications.add(0, copy);
        }
        try {
            MainAty main = Robolectric.buildActivity(MainAty.class, new Intent()).setup().get();
            main.findViewById(R.id.main_tab_notify).performClick();
            ListView list = main.findViewById(R.id.lv_notify_message);
            AppDriver.until(() -> list.getAdapter() != null);
            list.getAdapter().getView(1, null, list).findViewById(R.id.ll_item_notify_main).performClick();
            Activity info = AppDriver.next(Duration.ZERO);
            assertEquals(NotifyMessageInfoAty.class, info.getClass());
            AppDriver.until(() -> NotifyFragment.needUnreadRefresh);
            for (String message : NotifyFragment.messages) {
                JSONObject json = new JSONObject(message);
                assertEquals(json.getString("msgID"), json.getString("msgID").equals("1") ? "1" : "0", json.getString("readStatus"));
            }
        } finally {
            home.notifications.removeIf(message -> message.get("msgID").getAsString().matches("12?"));
        }
    }

    private static void signIn(String phone) {
        State.Account account = state.addAccount(phone, AppUtils.sha1Hex("pass1234"), "Lina", "Test", "AE" + phone.substring(2));
        AppDriver.signIn(state, account);
    }

    private static JSONObject notification(String msgID) throws Exception {
        for (com.google.gson.JsonObject message : home.notifications) {
            if (message.get("msgID").getAsString().equals(msgID)) {
                return new JSONObject(message.toString());
            }
        }
        throw new AssertionError(msgID);
    }
}
