/* Part of the stand-in server (see StandInServer): the server's state, in memory. */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class State {

    public static class Account {
        /** The cellphone without its leading 0, as the app sends it. */
        public final String phone;
        public String countryCode = "+886";
        /** The member's home country (e.g. "ID", "PH"), as registration gives it; "" when not given. */
        public String country = "";
        /** Lowercase hex SHA-1 of the password, as the app sends it. */
        public String passwordSha1;
        public String firstName = "";
        public String lastName = "";
        /** The residence card (ARC) number. */
        public String resudeNum = "";
        public boolean smsLogin;
        /** Member points: earned by invitations and missions, spent on coupons. */
        public int points;
        public boolean deleted;
        /** The devices that have logged in, by AccountCalls.deviceKey. */
        public final Set<String> devices = new LinkedHashSet<>();
        /** Each device's last login (AccountCalls.login), by device key. */
        public final Map<String, JsonObject> logins = new HashMap<>();
        /** The terms version (State.policyID) that the member agreed to last. */
        public String agreedPolicyID = "";
        /** Whether the account has been moved to a new phone or card (an approved transfer). */
        public boolean migrated;

        Account(String phone) {
            this.phone = phone;
        }
    }

    /** An SMS that the server "sent": the code that a test or a run reads back. */
    public static class Sms {
        public final String phone;
        public final String codeID;
        public final String code;
        public final String purpose;

        Sms(String phone, String codeID, String code, String purpose) {
            this.phone = phone;
            this.codeID = codeID;
            this.code = code;
            this.purpose = purpose;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    /*
     * Data that several areas of calls share, each record a JSON object with the keys the app
     * sends and reads: payees and the coupons owned, by account phone; remittances, each with the
     * "phone" of its account.
     */
    public final Map<String, List<JsonObject>> payees = new HashMap<>();
    public final Map<String, List<JsonObject>> coupons = new HashMap<>();
    public final List<JsonObject> remittances = new ArrayList<>();
    /** Token → account phone, and → the device key of the login that gave it. */
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> tokenDevices = new HashMap<>();
    public final List<Sms> outbox = new ArrayList<>();
    /** The terms version members must have agreed to; "" while no change asks them again. */
    public String policyID = "";
    /** Sessions (tokens) left on the old phone when their account moved to another. */
    public final Set<String> movedSessions = new java.util.HashSet<>();
    /** codeID → what the code confirms (e.g. the device key of a login waiting for it). */
    public final Map<String, String> pending = new HashMap<>();
    private final Random random = new Random();

    public Account addAccount(String phone, String passwordSha1, String firstName, String lastName, String resudeNum) {
        Account account = new Account(stripZero(phone));
        account.passwordSha1 = passwordSha1;
        account.firstName = firstName;
        account.lastName = lastName;
        account.resudeNum = resudeNum;
        accounts.put(account.phone, account);
        return account;
    }

    public Account account(String phone) {
        return accounts.get(stripZero(phone));
    }

    /** The account that the token was given to, or null. */
    public Account byToken(String token) {
        String phone = tokens.get(token);
        return phone == null ? null : accounts.get(phone);
    }

    public String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.phone);
        return token;
    }

    /** "Sends" a six-digit code to the phone; returns its codeID. */
    public Sms sendSms(String phone, String purpose, String confirms) {
        Sms sms = new Sms(stripZero(phone), UUID.randomUUID().toString(), String.format("%06d", random.nextInt(1000000)), purpose);
        outbox.add(sms);
        pending.put(sms.codeID, confirms);
        return sms;
    }

    /** The last code sent to the phone, or null. */
    public synchronized Sms lastSms(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).phone.equals(stripZero(phone))) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** The sent code with that codeID when the code matches, else null. */
    public Sms checkSms(String codeID, String code) {
        for (Sms sms : outbox) {
            if (sms.codeID.equals(codeID)) {
                return sms.code.equals(code) ? sms : null;
            }
        }
        return null;
    }

    static String stripZero(String phone) {
        return phone != null && phone.startsWith("0") ? phone.substring(1) : phone == null ? "" : phone;
    }

    /** For a run of the app by hand: one account, phone 0912345678, password "demo1234". */
    public void seedDemo() {
        addAccount("0912345678", "6ea7ccdcf642953a24672d10b0d32cef576e0329", "Demo", "User", "AB12345678");
    }
}
