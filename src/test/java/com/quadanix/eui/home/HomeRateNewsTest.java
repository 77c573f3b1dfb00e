package com.quadanix.eui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.HomeRateAty;
import com.quadanix.eui.activity.HomeUpComingInfoAty;
import com.quadanix.eui.activity.HomeUpComingListAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** A14 exchange rates, A16 news, both from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeRateNewsTest extends ScreenTest {
    @Test
    public void rateScreenShowsEveryCorridorOfTheServer() throws Exception {
        Activity main = loggedInHome("0930000011", "Ayu");
        main.findViewById(R.id.ll_home_rate_area).performClick();
        Activity rates = AppDriver.next(Duration.ZERO);
        assertEquals(HomeRateAty.class, rates.getClass());
        TextView id = rates.findViewById(R.id.tv_home_rate_id);
        AppDriver.until(() -> !id.getText().toString().equals("???"));

        int[][] views = {{R.id.tv_home_rate_id, R.id.tv_home_unit_id}, {R.id.tv_home_rate_usa, R.id.tv_home_unit_usa},
                {R.id.tv_home_rate_ph, R.id.tv_home_unit_ph}, {R.id.tv_home_rate_vn, R.id.tv_home_unit_vn},
                {R.id.tv_home_rate_th, R.id.tv_home_unit_th}};
        String[] corridors = {"ID", "US", "PH", "VN", "TH"};
        for (int i = 0; i < corridors.length; i++) {
            JsonObject rate = home.rates.get(corridors[i]);
            assertEquals(rate.get("rate").getAsString(), ((TextView) rates.findViewById(views[i][0])).getText().toString());
            assertEquals(rate.get("isoCode").getAsString(), ((TextView) rates.findViewById(views[i][1])).getText().toString());
        }
    }

    @Test
    public void newsListOfTheMembersCountryOpensOneNewsItem() throws Exception {
        Activity main = loggedInHome("0930000012", "Putu");
        // The member tab, made with MainAty, saves the account's country from the settings reply.
        AppDriver.until(() -> "ID".equals(AppUtils.getDecryptedPreference(main, "UserCountry")));
        main.findViewById(R.id.ll_home_upcoming_more).performClick();
        Activity list = AppDriver.next(Duration.ZERO);
        assertEquals(HomeUpComingListAty.class, list.getClass());
        ListView listView = list.findViewById(R.id.lv_home_upcoming_list);
        AppDriver.until(() -> listView.getAdapter() != null);
        // The news for every country and for Indonesia, not Vietnam's.
        assertEquals(2, listView.getAdapter().getCount());

        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("Lower fee to Indonesia", ((TextView) row.findViewById(R.id.tv_item_upcoming_title)).getText().toString());
        row.findViewById(R.id.btn_item_upcoming_go).performClick();
        Activity info = AppDriver.next(Duration.ZERO);
        assertEquals(HomeUpComingInfoAty.class, info.getClass());
        TextView title = info.findViewById(R.id.tv_upcoming_info_title);
        AppDriver.until(() -> title.getText().length() > 0);
        assertEquals("Lower fee to Indonesia", title.getText().toString());
        assertEquals("2026/01/10 - 2026/03/31", ((TextView) info.findViewById(R.id.tv_upcoming_info_date)).getText().toString());
        assertEquals("Sending to Indonesia now costs 100 TWD less.", ((TextView) info.findViewById(R.id.tv_upcoming_info_content)).getText().toString());

        info.findViewById(R.id.btn_upcoming_info_send).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("page/news/N2"));
    }

    @Test
    public void emptyNewsListAndUnknownNewsItemAreToldToTheUser() throws Exception {
        loggedInHome("0930000013", "Nur");
        List<JsonObject> saved = new ArrayList<>(home.news);
        home.news.clear();
        try {
            Activity list = AppDriver.launch(HomeUpComingListAty.class, new Intent());
            String noData = list.getString(R.string.home_upcoming_event_no_data);
            AppDriver.until(() -> AppDriver.dialogShows(noData));
            assertTrue(AppDriver.dialogShows(noData));
        } finally {
            home.news.addAll(saved);
        }

        AppDriver.launch(HomeUpComingInfoAty.class, new Intent().putExtra("NEWS_ID", "N99"));
        AppDriver.until(() -> AppDriver.dialogShows("This news is no longer available."));
        assertTrue(AppDriver.dialogShows("This news is no longer available."));
    }

    /** Logs a new Indonesian member in and opens MainAty, waiting for the home tab's data. */
    static Activity loggedInHome(String phone, String name) throws Exception {
        State state = StandInServer.start().state;
        State.Account account = state.addAccount(phone, AppUtils.sha1Hex("pass1234"), name, "Test", "AE" + phone.substring(2));
        account.country = "ID";
        AppDriver.signIn(state, account);
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        TextView points = main.findViewById(R.id.tv_home_point);
        AppDriver.until(() -> !points.getText().toString().equals("??"));
        return main;
    }
}
