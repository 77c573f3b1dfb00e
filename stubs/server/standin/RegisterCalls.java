/* Part of the stand-in server (see StandInServer): registration, Facebook registration, personal data, terms, forgotten password, account transfer, chatbot link (A4–A12, A19, A20). */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RegisterCalls {
    private final StandInServer server;
    /** Chat bindings (the chatbot's chatID, by chatType "MESSENGER") by account phone. */
    public final Map<String, String> chats = new HashMap<>();
    /** Registrations under way (ARC card first), by tempRegistID: the card data, photos, phone. */
    public final Map<String, JsonObject> registrations = new HashMap<>();

    RegisterCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
        State state = server.state;

        // The policy page of registration, by language.
        for (String lang : new String[]{"zh-TW", "en-PH", "id-ID", "vi-VN", "th-TH"}) {
            server.onPath("/page/policy/" + lang, request -> StandInServer.Reply.page(page("Terms of use")));
            server.onPath("/page/transferPolicy/" + lang, request -> StandInServer.Reply.page(page("Account transfer terms")));
        }

        // LANG_API: opens a registration, its id for the photo and card steps.
        server.on("lang", request -> {
            String id = UUID.randomUUID().toString();
            JsonObject registration = new JsonObject();
            registration.addProperty("lang", request.text("lang"));
            registrations.put(id, registration);
            JsonObject data = new JsonObject();
            data.addProperty("tempRegistID", id);
            return StandInServer.Reply.ok(data);
        });

        // IMAGE_UPLOAD_API: one ARC photo (ARC_TOP, ARC_BOTTOM, SELF_PHOTO) of a registration.
        server.on("imageUpload", request -> {
            JsonObject registration = registrations.get(request.text("tempRegistID"));
            if (registration == null) {
                return StandInServer.Reply.refused("Upload failed", "The registration has expired. Please start again.");
            }
            byte[] photo = request.files.get("photo");
            if (photo == null || photo.length == 0) {
                return StandInServer.Reply.refused("Upload failed", "The photo is missing.");
            }
            registration.addProperty("photo_" + request.text("uploadType"), photo.length);
            return StandInServer.Reply.ok(null);
        });

        // ARC_REGISTRATION_API: the card data of a registration; a card already registered is
        // refused.
        server.on("arcRegistration", request -> {
            JsonObject registration = registrations.get(request.text("tempRegistID"));
            if (registration == null) {
                return StandInServer.Reply.refused("Notice", "The registration has expired. Please start again.");
            }
            String arc = request.text("resudeNum");
            if (byArc(arc) != null) {
                return StandInServer.Reply.refused("Notice", "This residence card is already registered.");
            }
            for (String key : new String[]{"resudeNum", "passport", "arcName", "arcBirthday", "arcIssueDate", "arcExpireDate", "arcSequenceNum"}) {
                registration.addProperty(key, request.text(key));
            }
            return StandInServer.Reply.ok(null);
        });

        // REGISTRATION_ENDPOINT: phone and password of a registration; sends the SMS code (sent
        // again when the same body comes back).
        server.on("registration", request -> {
            JsonObject registration = registrations.get(request.text("tempRegistID"));
            if (registration == null || !registration.has("resudeNum")) {
                return StandInServer.Reply.refused("Notice", "The registration has expired. Please start again.");
            }
            String phone = request.text("cellphone");
            JsonObject data = new JsonObject();
            data.addProperty("isDeleted", state.account(phone) != null && state.account(phone).deleted);
            if (data.get("isDeleted").getAsBoolean()) {
                return StandInServer.Reply.ok(data);
            }
            if (state.account(phone) != null) {
                return StandInServer.Reply.refused("Notice", "This phone number is already registered.");
            }
            if (!request.text("password").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Notice", "The passwords differ.");
            }
            registration.addProperty("cellphone", phone);
            registration.addProperty("countryCode", request.text("countryCode"));
            registration.addProperty("password", request.text("password"));
            registration.addProperty("device", AccountCalls.deviceKey(request));
            data.addProperty("otpID", state.sendSms(phone, "regist", request.text("tempRegistID")).codeID);
            return StandInServer.Reply.ok(data);
        });

        // OTP_VERIFY_ENDPOINT: the SMS code of a registration; opens the account and logs it in.
        server.on("otpVerifyEndpoint", request -> {
            State.Sms sms = state.checkSms(request.text("otpID"), request.text("code"));
            if (sms == null || !sms.purpose.equals("regist")) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            JsonObject registration = registrations.remove(state.pending.remove(sms.codeID));
            if (registration == null) {
                return StandInServer.Reply.refused("Verification failed", "This code has already been used.");
            }
            String name = registration.get("arcName").getAsString().trim();
            int space = name.lastIndexOf(' ');
            State.Account account = state.addAccount(registration.get("cellphone").getAsString(),
                    registration.get("password").getAsString(),
                    space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1),
                    registration.get("resudeNum").getAsString());
            account.countryCode = registration.get("countryCode").getAsString();
            account.devices.add(registration.get("device").getAsString());
            return StandInServer.Reply.ok(AccountCalls.loginData(state, account));
        });

        // Registration by phone (RegistStep1PhoneAty): phone, ARC number and policy; the code
        // goes to the phone. The same body again sends a new code.
        StandInServer.Handler registPhone = request -> {
            String phone = request.text("cellphone");
            String arc = request.text("resudeNum");
            if (!request.text("policyAgreed").equals("1") && !request.text("policyAgreed").equals("true")) {
                return StandInServer.Reply.refused("Notice", "Please agree to the terms of use first.");
            }
            if (!arc.matches("[A-Z][A-Z0-9][0-9]{8}")) {
                return StandInServer.Reply.refused("Notice", "The residence card number has 10 characters.");
            }
            if (state.account(phone) != null) {
                return StandInServer.Reply.refused("Notice", "This phone number is already registered.");
            }
            if (byArc(arc) != null) {
                return StandInServer.Reply.refused("Notice", "This residence card is already registered.");
            }
            JsonObject registration = new JsonObject();
            registration.addProperty("cellphone", phone);
            registration.addProperty("countryCode", request.text("countryCode"));
            registration.addProperty("resudeNum", arc);
            registration.addProperty("device", AccountCalls.deviceKey(request));
            String id = UUID.randomUUID().toString();
            registrations.put(id, registration);
            JsonObject data = new JsonObject();
            data.addProperty("codeID", state.sendSms(phone, "registPhone", id).codeID);
            return StandInServer.Reply.ok(data);
        };
        server.on("registPhone", registPhone);
        server.on("registPhoneResend", registPhone);

        // SMS_CODE_URL: the code of a registration by phone; its codeID names the registration
        // in the personal-data step.
        server.on("smsCode", request -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("smsCode"));
            if (sms == null || !sms.purpose.equals("registPhone") || !registrations.containsKey(state.pending.get(sms.codeID))) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("codeID", state.pending.remove(sms.codeID));
            return StandInServer.Reply.ok(data);
        });

        // registAccount (RegisterRequest): nickname and password; opens the account, logged in.
        server.on("registAccount", request -> {
            JsonObject registration = registrations.get(request.text("codeID"));
            if (registration == null || !registration.has("device")) {
                return StandInServer.Reply.refused("Notice", "The registration has expired. Please start again.");
            }
            if (request.text("nickName").isEmpty() || request.text("password").isEmpty()
                    || !request.text("password").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Notice", "The nickname or the password is missing.");
            }
            registrations.remove(request.text("codeID"));
            State.Account account = state.addAccount(registration.get("cellphone").getAsString(), request.text("password"),
                    request.text("nickName"), "", registration.get("resudeNum").getAsString());
            account.countryCode = registration.get("countryCode").getAsString();
            account.devices.add(registration.get("device").getAsString());
            return StandInServer.Reply.ok(AccountCalls.loginData(state, account));
        });

        // CHAT_URL: links the member's account to the chatbot's chat (the app's deep link).
        server.on("chat", request -> {
            State.Account account = state.byToken(request.text("token"));
            if (account == null) {
                return StandInServer.Reply.refused("Notice", "Please log in again.");
            }
            if (request.text("chatID").isEmpty()) {
                return StandInServer.Reply.refused("Notice", "The chat is missing.");
            }
            chats.put(account.phone, request.text("chatType") + ":" + request.text("chatID"));
            return StandInServer.Reply.ok(null);
        });

        // bindPassword (SetPasswordRequest): a password for an account that has none yet.
        server.on("bindPassword", request -> {
            State.Account account = state.byToken(request.text("token"));
            if (account == null) {
                return StandInServer.Reply.refused("Notice", "Please log in again.");
            }
            if (account.passwordSha1 != null) {
                return StandInServer.Reply.refused("Notice", "This account already has a password.");
            }
            if (request.text("password").isEmpty() || !request.text("password").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Notice", "The passwords differ.");
            }
            account.passwordSha1 = request.text("password");
            return StandInServer.Reply.ok(null);
        });
    }

    /** The account (not deleted) of the residence card, or null. */
    State.Account byArc(String arc) {
        for (State.Account account : server.state.accounts.values()) {
            if (!account.deleted && account.resudeNum.equalsIgnoreCase(arc)) {
                return account;
            }
        }
        return null;
    }

    private static String page(String title) {
        return "<html><body><h1>" + title + "</h1>" + "<p>Terms.</p>".repeat(200) + "</body></html>";
    }
}
