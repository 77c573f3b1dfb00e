package com.quadanix.eui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.AppUseAty;
import com.quadanix.eui.activity._GPSPositionAty;
import com.quadanix.eui.activity.webViewTest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;

import standin.State;

/** A21 the screens that only an intent opens: AppUseAty, webViewTest, _GPSPositionAty. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends ScreenTest {
    /** Nothing granted: the GPS screen's test grants the location itself. */
    @Override
    public void grantPermissions() {
    }

    @Test
    public void appUseListsTheAppsUsedMostFirstOrAsksForUsageAccess() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity noAccess = AppDriver.launch(AppUseAty.class, new Intent());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        noAccess.finish();

        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new android.content.pm.ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        for (int interval : new int[] {UsageStatsManager.INTERVAL_DAILY, UsageStatsManager.INTERVAL_BEST}) {
            usage.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                    .setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 60000).setLastTimeUsed(now - 60000)
                    .setTotalTimeInForeground(600000).build());
            usage.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.chat")
                    .setFirstTimeStamp(now - 7200000).setLastTimeStamp(now - 120000).setLastTimeUsed(now - 120000)
                    .setTotalTimeInForeground(3600000).build());
        }
        Activity appUse = AppDriver.launch(AppUseAty.class, new Intent());
        ListView list = appUse.findViewById(R.id.pkg_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Chat", ((TextView) first.findViewById(R.id.package_name)).getText().toString());
        assertEquals("1:00:00", ((TextView) first.findViewById(R.id.usage_time)).getText().toString());
    }

    @Test
    public void webViewTestLoadsTheVerificationPageFillsItAndReadsTheResult() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.requiredPermissions);
        // The home tab stores the verification page that the server names.
        HomeRateNewsTest.loggedInHome("0930000051", "Eka");
        String page = AppUtils.getDecryptedPreference(RuntimeEnvironment.getApplication(), "verificationUrl");
        assertEquals(AppConstants.SERVER_URL + "immigration/arcWeb", page);

        Activity screen = AppDriver.launch(webViewTest.class, new Intent());
        WebView form = screen.findViewById(R.id.wv_transfer_step2_web);
        WebView code = screen.findViewById(R.id.wv_transfer_step2_code);
        assertEquals(page, shadowOf(form).getLastLoadedUrl());
        shadowOf(form).getWebViewClient().onPageFinished(form, page);
        assertEquals("https://icinfo.immigration.gov.tw/NIL_WEB/ValidateCode.ashx", shadowOf(code).getLastLoadedUrl());

        screen.findViewById(R.id.aa).performClick();
        assertTrue(shadowOf(form).getLastEvaluatedJavascript().contains("ReNext"));
        shadowOf(form).getWebViewClient().onPageFinished(form, page);
        assertTrue(shadowOf(form).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));

        Object bridge = shadowOf(form).getJavascriptInterface("HTMLOUT");
        Method processHTML = bridge.getClass().getMethod("processHTML", String.class, String.class);
        processHTML.setAccessible(true);
        // The WebView calls the bridge on a thread of its own.
        Executors.newSingleThreadExecutor().submit(() -> processHTML.invoke(bridge, "驗證碼錯誤", "")).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppDriver.dialogShows(screen.getString(R.string.arc_verification_web_code_error)));
    }

    @Test
    public void gpsPositionSendsTheFirstFixAndClosesButWaitsWithoutPermission() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity waiting = AppDriver.launch(_GPSPositionAty.class, new Intent());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertFalse(waiting.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        State.Account account = state.addAccount("0930000052", AppUtils.sha1Hex("pass1234"), "Eko", "Test", "AE00000052");
        AppDriver.signIn(state, account);
        int before = home.locations.size();
        Activity gps = AppDriver.launch(_GPSPositionAty.class, new Intent());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0478);
        fix.setLongitude(121.5170);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        AppDriver.until(gps::isFinishing);
        assertTrue(gps.isFinishing());
        assertEquals(before + 1, home.locations.size());
        JsonObject sent = home.locations.get(before);
        assertEquals("930000052", sent.get("phone").getAsString());
        assertEquals("25.0478", sent.get("lat").getAsString());
        assertEquals("121.517", sent.get("lng").getAsString());
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
