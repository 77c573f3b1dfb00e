/* Part of the stand-in server (see StandInServer): logging in, and the device's SMS check. */
package standin;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class AccountCalls {

    static void register(StandInServer server) {
        State state = server.state;

        // URL_LOGIN: account and password; a device that the account has not used yet, or an
        // account with SMS login on, gets a code first (DEVICE_INFO_URL).
        server.on("login", request -> {
            State.Account account = state.account(request.text("account"));
            if (account == null || !account.passwordSha1.equals(request.text("password"))) {
                return StandInServer.Reply.refused("Login failed", "The account or the password is wrong.");
            }
            if (account.deleted) {
                JsonObject data = new JsonObject();
                data.addProperty("isDeleted", true);
                return StandInServer.Reply.status(0, "Notice", "This account has been deleted.", data);
            }
            String device = deviceKey(request);
            if (account.smsLogin || (!account.devices.isEmpty() && !account.devices.contains(device))) {
                JsonObject data = new JsonObject();
                data.addProperty("loginSms", true);
                data.addProperty("codeID", state.sendSms(account.phone, "login", device).codeID);
                return StandInServer.Reply.ok(data);
            }
            return StandInServer.Reply.ok(loginData(state, account, device, request));
        });

        // DEVICE_INFO_URL: the code of a login's SMS check.
        server.on("deviceInfoUrl", request -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("smsCode"));
            if (sms == null || !sms.purpose.equals("login")) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            return StandInServer.Reply.ok(loginData(state, state.account(sms.phone), state.pending.remove(sms.codeID), request));
        });
    }

    /** Identifies a phone by the details that every login sends. */
    static String deviceKey(StandInServer.Request request) {
        return request.text("phoneType") + "|" + request.text("Imei") + "|" + request.text("deviceToken");
    }

    /**
     * The reply of a login from the device, which the account keeps with the login's time, the
     * address the request came from and the position the app sent ("" where it has none).
     */
    static JsonObject loginData(State state, State.Account account, String device, StandInServer.Request request) {
        account.devices.add(device);
        account.logins.put(device, login(request.address, request.text("lat"), request.text("lng")));
        JsonObject data = loginData(state, account);
        state.tokenDevices.put(data.get("token").getAsString(), device);
        return data;
    }

    /** A device's login as the device screens read it: now, from the address, at the position. */
    static JsonObject login(String ip, String lat, String lng) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject login = new JsonObject();
        login.addProperty("loginDate", now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        login.addProperty("loginTime", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        login.addProperty("ip", ip);
        login.addProperty("lat", lat);
        login.addProperty("lng", lng);
        return login;
    }

    private static JsonObject loginData(State state, State.Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("token", state.newToken(account));
        data.addProperty("resudeNum", account.resudeNum);
        data.addProperty("firstName", account.firstName);
        data.addProperty("lastName", account.lastName);
        data.addProperty("cellphone", account.phone);
        data.addProperty("countryCode", account.countryCode);
        return data;
    }
}
