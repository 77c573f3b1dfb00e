/* Part of the stand-in server (see StandInServer): the member tab's account side: profile, photos, phone, password, SMS login, devices, log out, delete, language, FAQ and About (M1–M11, M35–M37). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MemberCalls {

    /** What the member tab shows of an account beyond State.Account. */
    public static class Member {
        public String nickName = "";
        /** "male", "female" or "". */
        public String gender = "";
        /** yyyy/MM/dd, or "". */
        public String birthday = "";
        /** The uploaded photos as JPEG, or null. */
        public byte[] displayPhoto;
        public byte[] backgroundImg;
        public boolean cellphoneVerified;
        /** The end of the residence card's stay, or null when not known. */
        public LocalDate arcExpiry;
        /** The "lang" of the account's last member request. */
        public String lang = "";
    }

    private final StandInServer server;
    /** Member records by account phone. */
    public final Map<String, Member> members = new HashMap<>();
    /** Password reset tickets (a verified SMS code's follow-up codeID) → account phone. */
    public final Map<String, String> resetTickets = new HashMap<>();
    /** Whether the app may offer Chinese ("isSupportChinese"). */
    public boolean supportChinese = true;

    MemberCalls(StandInServer server) {
        this.server = server;
    }

    /** The member record of the account, made on first use. */
    public Member member(State.Account account) {
        return members.computeIfAbsent(account.phone, phone -> new Member());
    }

    void register() {
        State state = server.state;

        // SETTINGS_ENDPOINT (GET): the member overview; its badges from the member's reports,
        // invitations, points and missions (CommunityCalls).
        server.onAccount("settings", (request, account) -> {
            Member member = member(account);
            CommunityCalls community = server.community;
            member.lang = request.text("lang");
            JsonObject data = new JsonObject();
            data.addProperty("displayPhoto", dataUrl(member.displayPhoto));
            data.addProperty("backgroundImg", dataUrl(member.backgroundImg));
            data.addProperty("point", String.valueOf(account.points));
            data.addProperty("promotionCode", community.codeOf(account));
            data.addProperty("loginSms", account.smsLogin ? "1" : "0");
            data.addProperty("isHaveUnreadReply", community.hasUnreadReply(account.phone) ? "1" : "0");
            data.addProperty("userName", (account.firstName + " " + account.lastName).trim());
            data.addProperty("firstName", account.firstName);
            data.addProperty("lastName", account.lastName);
            data.addProperty("nickName", member.nickName);
            data.addProperty("gender", member.gender);
            data.addProperty("birthday", member.birthday);
            data.addProperty("cellphone", account.phone);
            data.addProperty("countryCode", account.countryCode);
            data.addProperty("country", account.country);
            data.addProperty("cellphoneVerified", member.cellphoneVerified ? "1" : "0");
            data.addProperty("isSupportChinese", supportChinese ? "1" : "0");
            data.addProperty("isHaveSalesCode", community.inviterOf(account.phone) == null ? "0" : "1");
            data.addProperty("isHaveReward", community.hasInvitationReward(account.phone) ? "1" : "0");
            data.addProperty("isHaveOtherReward", community.pendingPoints.getOrDefault(account.phone, List.of()).isEmpty() ? "0" : "1");
            data.addProperty("isHaveMilestoneReward", community.hasMileageReward(account) ? "1" : "0");
            data.addProperty("arcStatus", arcStatus(account, member));
            return StandInServer.Reply.ok(data);
        });

        // PROFILE_ENDPOINT: names, nickname, birthday and gender.
        server.onAccount("profile", (request, account) -> {
            if (request.text("firstName").isEmpty()) {
                return StandInServer.Reply.refused("Profile", "The first name is missing.");
            }
            Member member = member(account);
            account.firstName = request.text("firstName");
            account.lastName = request.text("lastName");
            member.nickName = request.text("nickName");
            member.birthday = request.text("birthday");
            member.gender = request.text("gender");
            return StandInServer.Reply.status(1, "Profile", "Your profile has been saved.", null);
        });

        // DISPLAY_PHOTO_PATH and BACKGROUND_IMAGE_API: a photo as Base64 JPEG.
        server.onAccount("displayPhoto", (request, account) -> {
            byte[] photo = jpeg(request.text("displayPhoto"));
            if (photo == null) return StandInServer.Reply.refused("Photo", "The photo could not be read.");
            member(account).displayPhoto = photo;
            return StandInServer.Reply.ok(null);
        });
        server.onAccount("backgroundImage", (request, account) -> {
            byte[] photo = jpeg(request.text("backgroundImg"));
            if (photo == null) return StandInServer.Reply.refused("Photo", "The photo could not be read.");
            member(account).backgroundImg = photo;
            return StandInServer.Reply.ok(null);
        });

        // PHONE_ENDPOINT: a code to the account's own cellphone; VERIFY_CODE_ENDPOINT checks it.
        server.onAccount("phone", (request, account) -> {
            if (!State.stripZero(request.text("cellphone")).equals(account.phone)) {
                return StandInServer.Reply.refused("Verification failed", "This is not the cellphone of your account.");
            }
            return codeSent(state.sendSms(account.phone, "verifyPhone", account.phone));
        });
        server.onAccount("verifyCode", (request, account) -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("smsCode"));
            if (sms == null || !sms.purpose.equals("verifyPhone") || !sms.phone.equals(account.phone)) {
                return wrongCode();
            }
            member(account).cellphoneVerified = true;
            return StandInServer.Reply.status(1, "Verified", "Your cellphone has been verified.", null);
        });

        // PHONE_CHANGE_API: a code to the new cellphone; OTP_VERIFY_API moves the account to it.
        server.onAccount("phoneChange", (request, account) -> {
            String cellphone = State.stripZero(request.text("cellphone"));
            if (!State.stripZero(request.text("oldCellphone")).equals(account.phone)
                    || !request.text("oldCountryCode").equals(account.countryCode)) {
                return StandInServer.Reply.refused("Change failed", "The current cellphone is not the one of your account.");
            }
            if (state.account(cellphone) != null) {
                return StandInServer.Reply.refused("Change failed", "This cellphone already belongs to an account.");
            }
            return codeSent(state.sendSms(cellphone, "changePhone", request.text("countryCode")));
        });
        server.onAccount("otpVerify", (request, account) -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("code"));
            if (sms == null || !sms.purpose.equals("changePhone")) return wrongCode();
            if (state.account(sms.phone) != null) {
                return StandInServer.Reply.refused("Change failed", "This cellphone already belongs to an account.");
            }
            moveAccount(account, sms.phone, state.pending.get(sms.codeID));
            return StandInServer.Reply.status(1, "Cellphone changed",
                    "Your cellphone is now 0" + sms.phone + ". Please upload your residence card again.", null);
        });

        // URL_PASSWORD_CHANGE: the old password's SHA-1 must match.
        server.onAccount("passwordChange", (request, account) -> {
            if (!account.passwordSha1.equals(request.text("passwordOld"))) {
                return StandInServer.Reply.refused("Change failed", "The old password is wrong.");
            }
            if (!request.text("passwordNew").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Change failed", "The new passwords differ.");
            }
            account.passwordSha1 = request.text("passwordNew");
            return StandInServer.Reply.status(1, "Password changed", "Your password has been changed.", null);
        });

        // forgetPwdSms: a code to the account's cellphone; forgetPwdVerify trades it for a reset
        // ticket; PASSWORD_API sets the new password with the ticket.
        server.onAccount("forgetPwdSms", (request, account) -> {
            State.Sms sms = state.sendSms(account.phone, "resetPassword", account.phone);
            JsonObject data = new JsonObject();
            data.addProperty("codeID", sms.codeID);
            return StandInServer.Reply.status(1, "Code sent", "A code was sent to 0" + account.phone + ".", data);
        });
        server.on("forgetPwdVerify", request -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("code"));
            if (sms == null || !sms.purpose.equals("resetPassword")) return wrongCode();
            String ticket = UUID.randomUUID().toString();
            resetTickets.put(ticket, sms.phone);
            JsonObject data = new JsonObject();
            data.addProperty("codeID", ticket);
            return StandInServer.Reply.status(1, "Verified", "Please set your new password.", data);
        });
        server.on("password", request -> {
            String phone = resetTickets.get(request.text("codeID"));
            if (phone == null || state.account(phone) == null) {
                return StandInServer.Reply.refused("Reset failed", "Please ask for a new verification code.");
            }
            if (!request.text("password").equals(request.text("passwordConfirm"))) {
                return StandInServer.Reply.refused("Reset failed", "The new passwords differ.");
            }
            resetTickets.remove(request.text("codeID"));
            state.account(phone).passwordSha1 = request.text("password");
            return StandInServer.Reply.status(1, "Password reset", "Your password has been reset.", null);
        });

        // PING_PATH: the SMS-login setting and the logged-in devices; URL_LOGIN_SMS sets it.
        server.onAccount("ping", (request, account) -> {
            JsonArray list = new JsonArray();
            for (String device : account.devices) {
                list.add(deviceJson(account, device));
            }
            JsonObject data = new JsonObject();
            data.addProperty("loginSms", account.smsLogin ? "1" : "0");
            data.add("list", list);
            return StandInServer.Reply.ok(data);
        });
        server.onAccount("loginSms", (request, account) -> {
            account.smsLogin = request.text("loginSms").equals("1");
            return StandInServer.Reply.status(1, "SMS login",
                    account.smsLogin ? "Logging in now asks for an SMS code." : "Logging in no longer asks for an SMS code.", null);
        });

        // LOGIN_ID_URL logs one device out, SIMPLE_REQUEST_URL all but the one asking: each has to
        // pass the SMS check at its next login.
        server.onAccount("loginId", (request, account) -> {
            if (!account.devices.remove(request.text("loginID"))) {
                return StandInServer.Reply.refused("Log out", "This device is not logged in.");
            }
            return StandInServer.Reply.status(1, "Log out", "The device has been logged out.", null);
        });
        server.onAccount("simpleRequest", (request, account) -> {
            account.devices.removeIf(device -> !device.equals(state.tokenDevices.get(request.text("token"))));
            return StandInServer.Reply.status(1, "Log out", "All other devices have been logged out.", null);
        });

        // BASIC_REQUEST_URL: log out (the token ends); CONFIG_PATH: delete the account.
        server.on("basicRequest", request -> {
            state.tokens.remove(request.text("token"));
            return StandInServer.Reply.status(1, "Log out", "You have been logged out.", null);
        });
        server.onAccount("config", (request, account) -> {
            account.deleted = true;
            state.tokens.values().removeIf(account.phone::equals);
            return StandInServer.Reply.status(1, "Account deleted", "Your account has been deleted.", null);
        });

        // The WebView pages: AppConstants.faqUrl, transferInfoUrl and getAboutUrl, each + lang.
        page("faq", "FAQ", "How do I send money? Choose a payee in the remit tab and follow the steps.");
        page("transferInfo", "Transfer information", "Transfers arrive within one to three working days.");
        page("about", "About EUI", "EUI Money: remittances from Taiwan.");
    }

    private void page(String name, String title, String text) {
        for (String lang : new String[]{"zh-TW", "id-ID", "vi-VN", "en-PH", "th-TH"}) {
            server.onPath("/page/" + name + "/" + lang, request -> StandInServer.Reply.page(
                    "<html lang=\"" + lang + "\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>" + text + "</p></body></html>"));
        }
    }

    /**
     * The device as the device screens read it, with its last login (one not known dated when
     * first listed); its key is its loginID.
     */
    private JsonObject deviceJson(State.Account account, String device) {
        JsonObject json = account.logins.computeIfAbsent(device, key -> AccountCalls.login("", "", "")).deepCopy();
        json.addProperty("loginID", device);
        json.addProperty("deviceName", device.substring(0, device.indexOf('|')));
        return json;
    }

    /** Puts the account under its new cellphone, with its tokens and shared records. */
    private void moveAccount(State.Account old, String phone, String countryCode) {
        State state = server.state;
        State.Account moved = new State.Account(phone);
        moved.countryCode = countryCode;
        moved.country = old.country;
        moved.passwordSha1 = old.passwordSha1;
        moved.firstName = old.firstName;
        moved.lastName = old.lastName;
        moved.resudeNum = old.resudeNum;
        moved.smsLogin = old.smsLogin;
        moved.points = old.points;
        moved.devices.addAll(old.devices);
        moved.logins.putAll(old.logins);
        state.accounts.remove(old.phone);
        state.accounts.put(phone, moved);
        state.tokens.replaceAll((token, owner) -> owner.equals(old.phone) ? phone : owner);
        for (Map<String, List<JsonObject>> byPhone : List.of(state.payees, state.coupons)) {
            List<JsonObject> records = byPhone.remove(old.phone);
            if (records != null) byPhone.put(phone, records);
        }
        for (JsonObject remittance : state.remittances) {
            if (remittance.has("phone") && State.stripZero(remittance.get("phone").getAsString()).equals(old.phone)) {
                remittance.addProperty("phone", phone);
            }
        }
        Member member = members.remove(old.phone);
        if (member != null) {
            member.cellphoneVerified = true;
            members.put(phone, member);
        }
    }

    /** The ARC row's state: no card number yet, past its stay, within 30 days of it, or fine. */
    static String arcStatus(State.Account account, Member member) {
        if (account.resudeNum.isEmpty()) return "INCOMPLETE_DATA";
        if (member.arcExpiry == null) return "OK";
        if (member.arcExpiry.isBefore(LocalDate.now())) return "ARC_OVERDUE";
        return member.arcExpiry.isBefore(LocalDate.now().plusDays(30)) ? "ARC_OVERDUE_SOON" : "OK";
    }

    /** The photo as a data URL that the app's image loader reads, or "" when there is none. */
    private static String dataUrl(byte[] jpeg) {
        return jpeg == null ? "" : "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg);
    }

    /** The Base64 text as JPEG bytes, or null when it is not a JPEG. */
    private static byte[] jpeg(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static StandInServer.Reply codeSent(State.Sms sms) {
        JsonObject data = new JsonObject();
        data.addProperty("codeID", sms.codeID);
        return StandInServer.Reply.ok(data);
    }

    private static StandInServer.Reply wrongCode() {
        return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
    }
}
