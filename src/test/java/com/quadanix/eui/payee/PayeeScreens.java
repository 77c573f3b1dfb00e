package com.quadanix.eui.payee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.util.AppUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import standin.StandInServer;
import standin.State;

/** Steps of the payee, record and problem screens as a user takes them, for the tests here. */
class PayeeScreens extends AppDriver {

    static State state() throws Exception {
        return StandInServer.start().state;
    }

    /** An account signed in as LoginAty leaves it, whose member profile gave the country. */
    static State.Account signIn(String phone, String country) throws Exception {
        State.Account account = state().addAccount(phone, AppUtils.sha1Hex("pass1234"), "Dewi", "Lestari", "AC" + phone);
        account.country = country;
        AppDriver.signIn(state(), account);
        AppUtils.savePreference(RuntimeEnvironment.getApplication(), "UserCountry", country);
        return account;
    }

    /** The home screen's remit tab, then one of its rows. */
    static Activity remitRow(int row) throws Exception {
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        main.findViewById(R.id.main_tab_remit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return AppDriver.next(Duration.ZERO);
    }

    /** Waits until the list shows rows (the server's reply or a filter arrived). */
    static ListView awaitRows(Activity screen, int list, int rows) throws Exception {
        ListView view = screen.findViewById(list);
        AppDriver.until(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return view;
    }

    /** Taps a row of the list. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a picker list from the caller, types the search, picks the first row left, returns. */
    static void pick(Activity caller, int view, int list, int search, String text) throws Exception {
        Activity picker = tapToNext(caller, view);
        awaitLoaded(picker, list);
        ((EditText) picker.findViewById(search)).setText(text);
        ListView rows = awaitRows(picker, list, 1);
        tapRow(rows, 0);
        returnResult(caller, picker);
    }

    /** Waits until the list has its rows from the server. */
    static ListView awaitLoaded(Activity screen, int list) throws Exception {
        ListView view = screen.findViewById(list);
        AppDriver.until(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return view;
    }

    static String text(View row, int view) {
        return ((android.widget.TextView) row.findViewById(view)).getText().toString();
    }

    /** Waits until no dialog shows (the screen's loading is done). */
    static void awaitIdle() throws Exception {
        AppDriver.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A payee record as the server keeps it in state.payees. */
    static JsonObject payee(State.Account account, String id, String nickName, String country, String bank,
                            String bankName, String accountNumber) throws Exception {
        JsonObject payee = new JsonObject();
        payee.addProperty("accountID", id);
        payee.addProperty("nickName", nickName);
        payee.addProperty("accountName", nickName + " Putri");
        payee.addProperty("lastName", country.equals("PH") ? "Santos" : "");
        payee.addProperty("firstName", country.equals("PH") ? nickName : "");
        payee.addProperty("address", country.equals("PH") ? "12 Rizal St, Manila" : "");
        payee.addProperty("countryCode", country.equals("PH") ? "+63" : "+62");
        payee.addProperty("cellphone", "812345678");
        payee.addProperty("country", country);
        payee.addProperty("bank", bank);
        payee.addProperty("bankName", bankName);
        payee.addProperty("account", accountNumber);
        payee.addProperty("relationshipCode", "SIBLING");
        payee.addProperty("relationship", "Sibling");
        state().payees.computeIfAbsent(account.phone, phone -> new ArrayList<>()).add(payee);
        return payee;
    }

    /** A remittance record, as the send-money calls leave it in state.remittances. */
    static JsonObject remittance(State.Account account, JsonObject payee, String remitNo, String status,
                                 int daysAgo, int amount) throws Exception {
        String ordered = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        JsonObject remittance = new JsonObject();
        remittance.addProperty("phone", account.phone);
        remittance.addProperty("accountID", payee.get("accountID").getAsString());
        remittance.addProperty("remitNo", remitNo);
        remittance.addProperty("tradingStatus", status);
        remittance.addProperty("orderTime", ordered);
        remittance.addProperty("transferTime", status.equals("TRANSFERRED") ? ordered : "");
        remittance.addProperty("barcodeStartDate", ordered.substring(0, 10));
        remittance.addProperty("barcodeEndDate", ordered.substring(0, 10));
        remittance.addProperty("store", "7-11");
        remittance.addProperty("amount", amount);
        remittance.addProperty("foreignAmount", amount * 470);
        remittance.addProperty("isoCode", "IDR");
        remittance.addProperty("rate", "470");
        state().remittances.add(remittance);
        return remittance;
    }

    static boolean isShown(Activity screen, int view) {
        return screen.findViewById(view).getVisibility() == View.VISIBLE;
    }
}
