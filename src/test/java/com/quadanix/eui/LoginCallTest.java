package com.quadanix.eui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.LoginRequest;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginCallTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start().state.addAccount("0911000111", AppUtils.sha1Hex("secret12"), "Ann", "Lee", "AC00000001");
    }

    @Test
    public void validateNamesTheEmptyAccountBeforeTheEmptyPassword() {
        LoginRequest request = new LoginRequest(Robolectric.buildActivity(Activity.class).get());
        assertEquals(R.string.login_account_null, request.validate());
        request.setAccount("911000111");
        assertEquals(R.string.login_password_null, request.validate());
        request.setPassword(AppUtils.sha1Hex("x"));
        assertEquals(0, request.validate());
    }

    @Test
    public void loginReachesTheCallbackWithTokenOrAlert() throws Exception {
        JSONObject good = post("911000111", "secret12");
        assertEquals(1, good.getInt("status"));
        assertNotNull(good.getJSONObject("data").getString("token"));
        assertEquals("AC00000001", good.getJSONObject("data").getString("resudeNum"));

        JSONObject wrong = post("911000111", "secret13");
        assertEquals(0, wrong.getInt("status"));
        assertEquals("The account or the password is wrong.", wrong.getString("alertMsg"));
    }

    static JSONObject post(String account, String password) throws Exception {
        LoginRequest request = new LoginRequest(Robolectric.buildActivity(Activity.class).get());
        request.setAccount(account);
        request.setPassword(AppUtils.sha1Hex(password));
        final String[] reply = new String[1];
        HttpApi.post(request.getUrl(), request.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                reply[0] = "failure: " + exception;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new JSONObject(reply[0]);
    }
}
