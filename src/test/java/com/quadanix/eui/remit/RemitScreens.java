package com.quadanix.eui.remit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RemitMoneyStep1FillinAty;
import com.quadanix.eui.activity.RemitPayeeListAty;
import com.quadanix.eui.util.AppConstants;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.State;

/** What the remit tests share: a signed-in account with a payee, and the taps between screens. */
class RemitScreens extends AppDriver {

    /** A signed-in account (phone with the 0931 prefix) with one payee in Indonesia, "Brother". */
    static State.Account accountWithPayee(StandInServer server, String phone) {
        State.Account account = server.state.addAccount(phone, "x", "Rina", "Wati", "AC" + phone.substring(2));
        JsonObject payee = new JsonObject();
        payee.addProperty("accountID", "P" + phone);
        payee.addProperty("account", "8800123456");
        payee.addProperty("accountName", "Budi Hartono");
        payee.addProperty("nickName", "Brother");
        payee.addProperty("countryCode", "+62");
        payee.addProperty("cellphone", "81234567");
        payee.addProperty("country", "ID");
        payee.addProperty("bank", "014");
        payee.addProperty("bankName", "BCA");
        List<JsonObject> payees = new ArrayList<>();
        payees.add(payee);
        server.state.payees.put(account.phone, payees);
        AppDriver.signIn(server.state, account);
        return account;
    }

    /** From the launcher's main screen: the remit tab, then "send money"; returns the send form. */
    static Activity openForm() throws InterruptedException {
        Activity main = AppDriver.launch(MainAty.class, new Intent());
        tap(main, R.id.main_tab_remit);
        tap(main, R.id.ll_remit_money);
        Activity form = nextScreen();
        assertEquals(RemitMoneyStep1FillinAty.class, form.getClass());
        TextView unit = form.findViewById(R.id.tv_remit_money_unit);
        AppDriver.until(() -> unit.getText().toString().equals("IDR"));
        return form;
    }

    /** The send form with the payee picked from the payee list. */
    static Activity openFormWithPayee() throws InterruptedException {
        Activity form = openForm();
        pickPayee(form);
        return form;
    }

    static void pickPayee(Activity form) throws InterruptedException {
        tap(form, R.id.edt_remit_money_payee);
        Activity payees = nextScreen();
        assertEquals(RemitPayeeListAty.class, payees.getClass());
        ListView list = payees.findViewById(R.id.lv_payee);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        returnResult(form, payees);
        resume(form);
        EditText payee = form.findViewById(R.id.edt_remit_money_payee);
        AppDriver.until(() -> payee.getText().toString().equals("Brother"));
    }

    /** The screen comes to the front again (after the screen it started has closed). */
    static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list dialog shown last. */
    static void pickInListDialog(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_dialog_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a call to the server as the app's requests do; returns the reply. */
    static JsonObject call(String name, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstants.SERVER_URL + "api/" + name).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The text a code image shows, read with ZXing ("" when none is found). */
    static String decode(Bitmap image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        } catch (NotFoundException e) {
            return "";
        }
    }
}
