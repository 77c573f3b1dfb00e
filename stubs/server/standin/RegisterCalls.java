/* Part of the stand-in server (see StandInServer): registration, Facebook registration, personal data, terms, forgotten password, account transfer, chatbot link (A4–A12, A19, A20). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RegisterCalls {
    private final StandInServer server;
    /** Chat bindings (the chatbot's chatID, by chatType "MESSENGER") by account phone. */
    public final Map<String, String> chats = new HashMap<>();
    /** Registrations under way (ARC card first), by tempRegistID: the card data, photos, phone. */
    public final Map<String, JsonObject> registrations = new HashMap<>();
    /** Facebook IDs of the accounts opened with Facebook: facebookID → account phone. */
    public final Map<String, String> facebookIds = new HashMap<>();
    /** How the residence card is checked online (IssueAty): useType "APP", "WEB" or "NOT_USE", and its URLs. */
    public String arcCheckType = "NOT_USE";
    public String arcCheckUrl = "";
    /**
     * Password resets under way, by photoGroupID: phone, device, the photos shown (photoIDs), the
     * account's own photoID among them ("own"), and "verified" once the owner has proved it.
     */
    public final Map<String, JsonObject> resets = new HashMap<>();
    /**
     * Account transfers (moving an account to a new card or phone), by tempMigrateID: signature and
     * photos, card data, the account ("phone"), new cellphone, password and device, and "status":
     * "" being filled in, "PENDING" applied (SMS confirmed), "APPROVED" or "REFUSED".
     */
    public final Map<String, JsonObject> transfers = new HashMap<>();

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
            account.agreedPolicyID = state.policyID;
            server.member.member(account).cellphoneVerified = true;
            return StandInServer.Reply.ok(AccountCalls.loginData(state, account, registration.get("device").getAsString(), request));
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
            account.agreedPolicyID = state.policyID;
            server.member.member(account).cellphoneVerified = true;
            return StandInServer.Reply.ok(AccountCalls.loginData(state, account, registration.get("device").getAsString(), request));
        });

        // CHAT_URL: links the member's account to the chatbot's chat (the app's deep link).
        server.onAccount("chat", (request, account) -> {
            if (request.text("chatID").isEmpty()) {
                return StandInServer.Reply.refused("Notice", "The chat is missing.");
            }
            chats.put(account.phone, request.text("chatType") + ":" + request.text("chatID"));
            return StandInServer.Reply.ok(null);
        });

        // bindPassword (SetPasswordRequest): a password for an account that has none yet.
        server.onAccount("bindPassword", (request, account) -> {
            if (account.passwordSha1 != null) {
                return StandInServer.Reply.refused("Notice", "This account already has a password.");
            }
            if (request.text("password").isEmpty() || !request.text("password").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Notice", "The passwords differ.");
            }
            account.passwordSha1 = request.text("password");
            return StandInServer.Reply.ok(null);
        });

        registerFacebook();
        registerTerms();
        registerForgotten();
        registerTransfer();
    }

    /* ---- registration with Facebook, personal data (A6, A7) ---- */

    private void registerFacebook() {
        State state = server.state;

        // URL_REGISTER (RegisterRequest3): the Facebook login's data, phone and card; the code goes
        // to the phone. The same body again sends a new code.
        server.on("registerUrl", request -> {
            String phone = request.text("cellphone");
            String arc = request.text("resudeNum");
            if (request.text("facebookID").isEmpty() || request.text("facebookToken").isEmpty()) {
                return StandInServer.Reply.refused("Notice", "Please log in with Facebook again.");
            }
            if (!arc.matches("[A-Z][A-Z0-9][0-9]{8}")) {
                return StandInServer.Reply.refused("Notice", "The residence card number has 10 characters.");
            }
            if (facebookIds.containsKey(request.text("facebookID"))) {
                return StandInServer.Reply.refused("Notice", "This Facebook account is already registered.");
            }
            if (state.account(phone) != null) {
                return StandInServer.Reply.refused("Notice", "This phone number is already registered.");
            }
            if (byArc(arc) != null) {
                return StandInServer.Reply.refused("Notice", "This residence card is already registered.");
            }
            JsonObject registration = request.json.deepCopy();
            registration.addProperty("device", AccountCalls.deviceKey(request));
            String id = UUID.randomUUID().toString();
            registrations.put(id, registration);
            JsonObject data = new JsonObject();
            data.addProperty("codeID", state.sendSms(phone, "fbRegist", id).codeID);
            return StandInServer.Reply.ok(data);
        });

        // OTP_VERIFY_PATH: the SMS code of a Facebook registration (codeID, smsCode), which opens
        // the account without a password and logs it in; or of an account transfer (otpID, code),
        // which applies for the transfer.
        server.on("otpVerifyPath", request -> {
            if (request.json.has("otpID")) {
                return applyTransfer(request);
            }
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("smsCode"));
            if (sms == null || !sms.purpose.equals("fbRegist")) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            JsonObject registration = registrations.remove(state.pending.remove(sms.codeID));
            if (registration == null || state.account(sms.phone) != null) {
                return StandInServer.Reply.refused("Verification failed", "This code has already been used.");
            }
            State.Account account = state.addAccount(sms.phone, null, text(registration, "firstName"),
                    text(registration, "lastName"), text(registration, "resudeNum"));
            account.countryCode = text(registration, "countryCode");
            account.agreedPolicyID = state.policyID;
            server.member.member(account).cellphoneVerified = true;
            facebookIds.put(text(registration, "facebookID"), account.phone);
            return StandInServer.Reply.ok(AccountCalls.loginData(state, account, text(registration, "device"), request));
        });

        // salesCodeCheck: who owns the invitation code a new member typed.
        server.onAccount("salesCodeCheck", (request, account) -> {
            State.Account inviter = inviter(account, request.text("salesCode"));
            if (inviter == null) {
                return StandInServer.Reply.refused("Invitation code", "This invitation code does not exist.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("userName", (inviter.firstName + " " + inviter.lastName).trim());
            data.addProperty("displayPhoto", "");
            return StandInServer.Reply.ok(data);
        });

        // URL_REGISTER_STEP3 (RegisterStep3Request): the member's personal data; an invitation
        // code names who invited them (the inviter gets the invitation reward).
        server.onAccount("registerStep3", (request, account) -> {
            for (String key : new String[]{"firstName", "nickName", "birthday", "gender", "country"}) {
                if (request.text(key).isEmpty()) {
                    return StandInServer.Reply.refused("Notice", "Please fill in " + key + ".");
                }
            }
            String code = request.text("salesCode");
            State.Account inviter = code.isEmpty() ? null : inviter(account, code);
            if (!code.isEmpty() && inviter == null) {
                return StandInServer.Reply.refused("Invitation code", "This invitation code does not exist.");
            }
            if (inviter != null && server.community.inviterOf(account.phone) != null) {
                return StandInServer.Reply.refused("Invitation code", "You have already entered an invitation code.");
            }
            account.firstName = request.text("firstName");
            account.lastName = request.text("lastName");
            account.country = request.text("country");
            JsonObject profile = profiles.computeIfAbsent(account.phone, phone -> new JsonObject());
            for (String key : new String[]{"nickName", "birthday", "gender"}) {
                profile.addProperty(key, request.text(key));
            }
            server.community.stepDone(account.phone, "BASIC_INFO");
            if (inviter != null) {
                String today = LocalDate.now().format(CommunityCalls.DAY);
                JsonObject invitation = new JsonObject();
                invitation.addProperty("inviter", inviter.phone);
                invitation.addProperty("invitee", account.phone);
                invitation.addProperty("date", today);
                server.community.invitations.add(invitation);
                JsonObject reward = new JsonObject();
                reward.addProperty("rewardID", "R" + UUID.randomUUID().toString().substring(0, 8));
                reward.addProperty("rewardTitle", "Invited " + (account.firstName + " " + account.lastName).trim());
                reward.addProperty("rewardDate", today);
                reward.addProperty("rewardPoint", String.valueOf(server.community.salesCodeRewardPoint));
                reward.addProperty("hasReceived", "0");
                server.community.invitationRewards.computeIfAbsent(inviter.phone, phone -> new ArrayList<>()).add(0, reward);
            }
            return StandInServer.Reply.ok(null);
        });
    }

    /** Personal data beyond the names and country (nickName, birthday, gender), by account phone. */
    public final Map<String, JsonObject> profiles = new HashMap<>();

    /** The owner of the invitation code, or null (unknown, or the member's own). */
    private State.Account inviter(State.Account account, String code) {
        for (Map.Entry<String, String> entry : server.community.codes.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(code.trim())) {
                State.Account owner = server.state.account(entry.getKey());
                return owner == null || owner.deleted || owner == account ? null : owner;
            }
        }
        return null;
    }

    /* ---- the terms (A8) ---- */

    private void registerTerms() {
        State state = server.state;

        // AGREEMENT_ENDPOINT: the member agrees to the terms version agrmntID (the current one).
        server.onAccount("agreement", (request, account) -> {
            if (!request.text("agrmntID").equals(state.policyID)) {
                return StandInServer.Reply.refused("Notice", "These terms are no longer in force.");
            }
            account.agreedPolicyID = state.policyID;
            return StandInServer.Reply.status(1, "Thank you", "You agreed to the new terms.", null);
        });
    }

    /* ---- forgotten password (A9) ---- */

    private void registerForgotten() {
        State state = server.state;

        // URL_LANGUAGE (IssueAty): how the residence card is checked online.
        server.on("language", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("useType", arcCheckType);
            data.addProperty("appUrl", arcCheckType.equals("APP") ? arcCheckUrl : "");
            data.addProperty("webUrl", arcCheckType.equals("WEB") ? arcCheckUrl : "");
            return StandInServer.Reply.ok(data);
        });

        // FORGET_ACCOUNT_PATH: phone and card of the account; the code goes to the phone. The
        // same body again sends a new code.
        server.on("forgetAccount", request -> {
            State.Account account = state.account(request.text("account"));
            if (account == null || account.deleted || !account.resudeNum.equalsIgnoreCase(request.text("resudeNum"))) {
                return StandInServer.Reply.refused("Notice", "No account has this phone number and residence card.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("codeID", state.sendSms(account.phone, "forget", AccountCalls.deviceKey(request)).codeID);
            return StandInServer.Reply.ok(data);
        });

        // SMS_VERIFY_PATH: the code of a password reset. A phone the account has not used yet must
        // also pick the account's own photo (needPicAuth).
        server.on("smsVerify", request -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("smsCode"));
            if (sms == null || !sms.purpose.equals("forget") || !state.pending.containsKey(sms.codeID)) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            State.Account account = state.account(sms.phone);
            String device = state.pending.remove(sms.codeID);
            boolean known = account.devices.isEmpty() || account.devices.contains(device);
            JsonObject reset = photoGroup(account, device);
            reset.addProperty("verified", known);
            JsonObject data = new JsonObject();
            data.addProperty("needPicAuth", known ? "0" : "1");
            data.addProperty("photoGroupID", text(reset, "photoGroupID"));
            data.addProperty("photoList", reset.get("photoList").toString());
            return StandInServer.Reply.ok(data);
        });

        // PHOTO_CHOOSE_PATH: the photos picked (a JSON array of photoIDs); only the account's own
        // passes. A wrong pick gets a new group of photos.
        server.on("photoChoose", request -> {
            JsonObject reset = resets.remove(request.text("photoGroupID"));
            if (reset == null) {
                return StandInServer.Reply.refused("Notice", "Please start again.");
            }
            String chosen = request.text("choosePhotoID").replaceAll("[\\[\\]\" ]", "");
            State.Account account = state.account(text(reset, "phone"));
            if (!chosen.equals(text(reset, "own"))) {
                JsonObject again = photoGroup(account, text(reset, "device"));
                again.addProperty("verified", false);
                JsonObject data = new JsonObject();
                data.addProperty("photoGroupID", text(again, "photoGroupID"));
                data.addProperty("photoList", again.get("photoList").toString());
                return StandInServer.Reply.status(0, "Notice", "That is not your photo. Please try again.", data);
            }
            reset.addProperty("verified", true);
            resets.put(text(reset, "photoGroupID"), reset);
            JsonObject data = new JsonObject();
            data.addProperty("photoGroupID", text(reset, "photoGroupID"));
            return StandInServer.Reply.ok(data);
        });

        // PASSWORD_SET_PATH: the new password of a proved reset; the phone may log in with it.
        server.on("passwordSet", request -> {
            JsonObject reset = resets.get(request.text("photoGroupID"));
            if (reset == null || !reset.get("verified").getAsBoolean()) {
                return StandInServer.Reply.refused("Notice", "Please start again.");
            }
            if (request.text("password").isEmpty() || !request.text("password").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Notice", "The passwords differ.");
            }
            resets.remove(request.text("photoGroupID"));
            State.Account account = state.account(text(reset, "phone"));
            account.passwordSha1 = request.text("password");
            account.devices.add(text(reset, "device"));
            return StandInServer.Reply.ok(null);
        });
    }

    /** A new group of four photos for a reset: the account's own photo among three others. */
    private JsonObject photoGroup(State.Account account, String device) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ids.add(UUID.randomUUID().toString().substring(0, 8));
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject photo = new JsonObject();
            photo.addProperty("photoID", id);
            photo.addProperty("photoUrl", System.getProperty("eui.server", "http://127.0.0.1:8089/") + "page/photo/" + id + ".png");
            list.add(photo);
        }
        Collections.shuffle(ids);
        JsonObject reset = new JsonObject();
        reset.addProperty("photoGroupID", UUID.randomUUID().toString());
        reset.addProperty("phone", account.phone);
        reset.addProperty("device", device);
        reset.addProperty("own", ids.get(0));
        reset.add("photoList", list);
        resets.put(text(reset, "photoGroupID"), reset);
        return reset;
    }

    /* ---- moving the account to a new card or phone (A10, A11) ---- */

    private void registerTransfer() {
        State state = server.state;

        // SIGNATURE_UPLOAD_URL: the signed transfer terms open a transfer.
        server.on("signatureUpload", request -> {
            byte[] signature = request.files.get("signature");
            if (signature == null || signature.length == 0) {
                return StandInServer.Reply.refused("Notice", "Please sign the terms.");
            }
            String id = UUID.randomUUID().toString();
            JsonObject transfer = new JsonObject();
            transfer.addProperty("signature", signature.length);
            transfer.addProperty("status", "");
            transfers.put(id, transfer);
            JsonObject data = new JsonObject();
            data.addProperty("tempMigrateID", id);
            return StandInServer.Reply.ok(data);
        });

        // PHOTO_UPLOAD_URL: one photo (ARC_TOP, ARC_BOTTOM, SELF_PHOTO) of a transfer, or with a
        // tempAuthID of a resubmission (VisionCalls).
        server.on("photoUpload", request -> {
            if (server.vision.resends.containsKey(request.text("tempAuthID"))) {
                return server.vision.resendPhoto(request);
            }
            JsonObject transfer = transfers.get(request.text("tempMigrateID"));
            byte[] photo = request.files.get("photo");
            if (transfer == null || !text(transfer, "status").isEmpty()) {
                return StandInServer.Reply.refused("Upload failed", "The transfer has expired. Please start again.");
            }
            if (photo == null || photo.length == 0) {
                return StandInServer.Reply.refused("Upload failed", "The photo is missing.");
            }
            transfer.addProperty("photo_" + request.text("uploadType"), photo.length);
            return StandInServer.Reply.ok(null);
        });

        // ARC_DATA_URL: the card of a transfer names the account: by its number, or for a new
        // card by the old number (resudeNumOld).
        server.on("arcData", request -> {
            JsonObject transfer = transfers.get(request.text("tempMigrateID"));
            if (transfer == null || !text(transfer, "status").isEmpty()) {
                return StandInServer.Reply.refused("Notice", "The transfer has expired. Please start again.");
            }
            for (String photo : new String[]{"ARC_TOP", "ARC_BOTTOM", "SELF_PHOTO"}) {
                if (!transfer.has("photo_" + photo)) {
                    return StandInServer.Reply.refused("Notice", "Please take the photos of your card and yourself first.");
                }
            }
            State.Account account = byArc(request.text("resudeNum"));
            if (account == null && !request.text("resudeNumOld").isEmpty()) {
                account = byArc(request.text("resudeNumOld"));
            }
            if (account == null) {
                return StandInServer.Reply.refused("Notice", "No account has this residence card.");
            }
            for (String key : new String[]{"resudeNum", "passport", "arcIssueDate", "arcExpireDate", "arcSequenceNum"}) {
                transfer.addProperty(key, request.text(key));
            }
            transfer.addProperty("phone", account.phone);
            return StandInServer.Reply.ok(null);
        });

        // REGISTER_PATH (RegisterRequest2): the phone and password the account moves to; the code
        // goes to that phone. The same body again sends a new code.
        server.on("register", request -> {
            JsonObject transfer = transfers.get(request.text("tempMigrateID"));
            if (transfer == null || !transfer.has("phone") || !text(transfer, "status").isEmpty()) {
                return StandInServer.Reply.refused("Notice", "The transfer has expired. Please start again.");
            }
            return transferCode(transfer, request, request.text("tempMigrateID"), "otpID");
        });

        // The legacy transfer: the card data and photos (issueTransfer) name the account, then a
        // Facebook login (profileRequest2) or a password (passwordRegister) with the new phone.
        // IssueTransferRequest's URL: the card's dates and sequence number, both sides and the
        // person (multipart files with the signed terms, or Base64 text after the WEB check); the
        // card, or for a new card the old number (resudeNumOld), names the account.
        server.on("issueTransfer", request -> {
            JsonObject transfer = new JsonObject();
            for (String photo : new String[]{"resudePhoto", "resudePhotoBack", "photo"}) {
                byte[] file = request.files.get(photo);
                int size = file != null ? file.length : request.text(photo).length();
                if (size == 0) {
                    return StandInServer.Reply.refused("Notice", "Please take the photos of your card and yourself first.");
                }
                transfer.addProperty("photo_" + photo, size);
            }
            State.Account account = byArc(request.text("resudeNum"));
            if (account == null && !request.text("resudeNumOld").isEmpty()) {
                account = byArc(request.text("resudeNumOld"));
            }
            if (account == null) {
                return StandInServer.Reply.refused("Notice", "No account has this residence card.");
            }
            for (String key : new String[]{"resudeNum", "arcIssueDate", "arcExpireDate", "arcSequenceNum"}) {
                transfer.addProperty(key, request.text(key));
            }
            if (request.files.containsKey("signature")) {
                transfer.addProperty("signature", request.files.get("signature").length);
            }
            transfer.addProperty("phone", account.phone);
            transfer.addProperty("status", "");
            String id = UUID.randomUUID().toString();
            transfers.put(id, transfer);
            JsonObject data = new JsonObject();
            data.addProperty("tempID", id);
            return StandInServer.Reply.ok(data);
        });
        StandInServer.Handler withFacebook = request -> legacyCode(request, true);
        StandInServer.Handler withPassword = request -> legacyCode(request, false);
        server.on("profileRequest2", withFacebook);
        server.on("transferCodeFacebook", withFacebook);
        server.on("passwordRegister", withPassword);
        server.on("transferCodeNormal", withPassword);
        StandInServer.Handler legacyVerify = request -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("smsCode"));
            if (sms == null || !sms.purpose.equals("transfer") || !request.text("tempID").equals(state.pending.get(sms.codeID))) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            return apply(state.pending.remove(sms.codeID));
        };
        server.on("smsVerifyNormal", legacyVerify);
        server.on("smsVerifyFacebook", legacyVerify);

        // SESSION_API: the session on the old phone of a moved account ends (the member logs out).
        server.on("session", request -> {
            if (!state.movedSessions.remove(request.text("token"))) {
                return StandInServer.Reply.refused("Notice", "Please log in again.");
            }
            state.tokens.remove(request.text("token"));
            return StandInServer.Reply.status(1, "Logged out", "Your account now works on your new phone.", null);
        });
    }

    /** The new phone (and password) of a transfer; sends the code that confirms it. */
    private StandInServer.Reply transferCode(JsonObject transfer, StandInServer.Request request, String id, String codeKey) {
        State state = server.state;
        String phone = request.text("cellphone");
        State.Account other = state.account(phone);
        if (phone.isEmpty() || other != null && !other.phone.equals(text(transfer, "phone"))) {
            return StandInServer.Reply.refused("Notice", "This phone number is already registered.");
        }
        if (!request.text("password").equals(request.text("passwordConfirm"))) {
            return StandInServer.Reply.refused("Notice", "The passwords differ.");
        }
        transfer.addProperty("cellphone", phone);
        transfer.addProperty("countryCode", request.text("countryCode"));
        transfer.addProperty("password", request.text("password"));
        transfer.addProperty("facebookID", request.text("facebookID"));
        transfer.addProperty("device", AccountCalls.deviceKey(request));
        JsonObject data = new JsonObject();
        data.addProperty(codeKey, state.sendSms(phone, "transfer", id).codeID);
        data.addProperty("tempID", id);
        return StandInServer.Reply.ok(data);
    }

    private StandInServer.Reply legacyCode(StandInServer.Request request, boolean facebook) {
        JsonObject transfer = transfers.get(request.text("tempID"));
        if (transfer == null || !transfer.has("phone") || !text(transfer, "status").isEmpty()) {
            return StandInServer.Reply.refused("Notice", "The transfer has expired. Please start again.");
        }
        if (facebook ? request.text("facebookToken").isEmpty() : request.text("password").isEmpty()) {
            return StandInServer.Reply.refused("Notice", facebook ? "Please log in with Facebook again." : "Please set a password.");
        }
        return transferCode(transfer, request, request.text("tempID"), "codeID");
    }

    /** OTP_VERIFY_PATH with otpID: the code confirms the transfer, which is then applied for. */
    private StandInServer.Reply applyTransfer(StandInServer.Request request) {
        State.Sms sms = server.state.checkSms(request.text("otpID"), request.text("code"));
        if (sms == null || !sms.purpose.equals("transfer") || !server.state.pending.containsKey(sms.codeID)) {
            return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
        }
        return apply(server.state.pending.remove(sms.codeID));
    }

    private StandInServer.Reply apply(String id) {
        JsonObject transfer = transfers.get(id);
        if (transfer == null || !text(transfer, "status").isEmpty()) {
            return StandInServer.Reply.refused("Verification failed", "This code has already been used.");
        }
        transfer.addProperty("status", "PENDING");
        return StandInServer.Reply.ok(null);
    }

    /**
     * The operator's decision on an applied transfer of the card's account. Approved, the account
     * moves to the new phone, password and card; its sessions on the old phone are told so.
     */
    public void decideTransfer(String arc, boolean approve) {
        State state = server.state;
        for (JsonObject transfer : transfers.values()) {
            State.Account account = state.account(text(transfer, "phone"));
            if (account != null && text(transfer, "status").equals("PENDING")
                    && (account.resudeNum.equalsIgnoreCase(arc) || text(transfer, "resudeNum").equalsIgnoreCase(arc))) {
                transfer.addProperty("status", approve ? "APPROVED" : "REFUSED");
                if (!approve) {
                    continue;
                }
                for (Map.Entry<String, String> session : state.tokens.entrySet()) {
                    if (session.getValue().equals(account.phone)) {
                        state.movedSessions.add(session.getKey());
                    }
                }
                String phone = State.stripZero(text(transfer, "cellphone"));
                if (!phone.equals(account.phone)) {
                    state.accounts.remove(account.phone);
                    State.Account moved = state.addAccount(phone, account.passwordSha1, account.firstName, account.lastName, account.resudeNum);
                    moved.countryCode = account.countryCode;
                    moved.points = account.points;
                    moved.smsLogin = account.smsLogin;
                    moved.agreedPolicyID = account.agreedPolicyID;
                    for (Map.Entry<String, String> session : state.tokens.entrySet()) {
                        if (session.getValue().equals(account.phone)) {
                            session.setValue(phone);
                        }
                    }
                    account = moved;
                }
                account.countryCode = text(transfer, "countryCode");
                account.resudeNum = text(transfer, "resudeNum");
                if (!text(transfer, "password").isEmpty()) {
                    account.passwordSha1 = text(transfer, "password");
                }
                account.devices.clear();
                account.devices.add(text(transfer, "device"));
                account.migrated = true;
            }
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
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
