/*
 * Part of the stand-in server (see StandInServer): payees, remittance records and problem reports
 * (R4–R10). Payees are kept in state.payees by account phone, remittances in state.remittances
 * (written by RemitCalls); the banks, relationships and unconfirmed adds are kept here;
 * problem reports are kept by CommunityCalls, with the message box.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayeeCalls {
    /** The most payees an account may keep; the app blocks its add button at exactly this many. */
    public static final int MAX_PAYEES = 5;

    private final StandInServer server;
    private final State state;

    /** Banks by payee country: each {"code", "bankName"}. */
    public final Map<String, List<JsonObject>> banks = new HashMap<>();
    /** Relationships to a payee: each {"code", "name"}. */
    public final List<JsonObject> relationships = new ArrayList<>();
    /** Indonesian adds checked by remitPayeeAdd and waiting for the confirm screen, by externalID. */
    private final Map<String, JsonObject> pendingAdds = new HashMap<>();
    private int lastId;

    PayeeCalls(StandInServer server) {
        this.server = server;
        this.state = server.state;
        addBank("ID", "BCA", "Bank Central Asia");
        addBank("ID", "BNI", "Bank Negara Indonesia");
        addBank("ID", "BRI", "Bank Rakyat Indonesia");
        addBank("ID", "MANDIRI", "Bank Mandiri");
        addBank("PH", "BDO", "BDO Unibank");
        addBank("PH", "BPI", "Bank of the Philippine Islands");
        addBank("PH", "MBT", "Metrobank");
        String[][] kinds = {{"SPOUSE", "Spouse"}, {"PARENT", "Parent"}, {"CHILD", "Child"},
                {"SIBLING", "Sibling"}, {"RELATIVE", "Relative"}, {"FRIEND", "Friend"}};
        for (String[] kind : kinds) {
            JsonObject relationship = new JsonObject();
            relationship.addProperty("code", kind[0]);
            relationship.addProperty("name", kind[1]);
            relationships.add(relationship);
        }
    }

    void register() {
        // SESSION_PATH: the relationships a payee may have.
        server.onAccount("sessionPath", (request, account) -> {
            return StandInServer.Reply.list(toArray(relationships));
        });

        // COUNTRY_REQUEST2_URL: the banks of the payee's country.
        server.onAccount("countryRequest2", (request, account) -> {
            return StandInServer.Reply.list(toArray(banks.getOrDefault(request.text("country"), new ArrayList<>())));
        });

        // PROFILE_PATH serves two calls: ProfileRequest4 (token and lang only) lists the payees
        // with the pricing of their country (RemitCalls.price), as the payee list and the send form read them;
        // ProfileRequest3 (with the payee's fields) adds a Philippine payee.
        server.onAccount("profilePath", (request, account) -> {
            if (!request.json.has("cellphone")) {
                JsonArray data = new JsonArray();
                for (JsonObject payee : payees(account)) {
                    JsonObject row = payee.deepCopy();
                    JsonObject rate = server.remit.price(payee.get("country").getAsString());
                    if (rate != null) {
                        for (Map.Entry<String, JsonElement> entry : rate.entrySet()) {
                            row.add(entry.getKey(), entry.getValue());
                        }
                    }
                    data.add(row);
                }
                return StandInServer.Reply.list(data);
            }
            String refusal = checkPhilippine(request);
            if (refusal != null) {
                return StandInServer.Reply.refused("Payee not added", refusal);
            }
            if (payees(account).size() >= MAX_PAYEES) {
                return limitReached();
            }
            JsonObject payee = payeeOf(request);
            payee.addProperty("accountName", request.text("firstName") + " " + request.text("lastName"));
            payees(account).add(payee);
            return StandInServer.Reply.status(1, "Payee added", payee.get("nickName").getAsString() + " was added.", null);
        });

        // URL_REMIT_PAYEE_ADD: checks an Indonesian payee; the confirm screen then adds it with
        // the externalID given here (EXTERNAL_ID_PATH).
        server.onAccount("remitPayeeAdd", (request, account) -> {
            String refusal = checkCommon(request);
            if (refusal == null && request.text("cellphone").length() < 9) {
                refusal = "The phone number is not valid.";
            }
            if (refusal != null) {
                return StandInServer.Reply.refused("Payee not added", refusal);
            }
            JsonObject payee = payeeOf(request);
            // There is no bank here to ask for the holder's name: the account is taken to be in
            // the payee's name as the user knows it.
            payee.addProperty("accountName", request.text("nickName"));
            payee.addProperty("lastName", "");
            payee.addProperty("firstName", "");
            payee.addProperty("address", "");
            String externalId = "EXT" + (++lastId);
            JsonObject pending = new JsonObject();
            pending.addProperty("phone", account.phone);
            pending.add("payee", payee);
            pendingAdds.put(externalId, pending);
            JsonObject data = payee.deepCopy();
            data.addProperty("externalID", externalId);
            data.addProperty("relationshipText", payee.get("relationship").getAsString());
            return StandInServer.Reply.ok(data);
        });

        // EXTERNAL_ID_PATH: adds the payee that remitPayeeAdd checked. An account that already
        // has the most payees is told so (the app asks with the id "---------1" to show this).
        server.onAccount("externalId", (request, account) -> {
            if (payees(account).size() >= MAX_PAYEES) {
                return limitReached();
            }
            JsonObject pending = pendingAdds.get(request.text("externalID"));
            if (pending == null || !pending.get("phone").getAsString().equals(account.phone)) {
                return StandInServer.Reply.refused("Payee not added", "This payee was not found. Please fill in the form again.");
            }
            pendingAdds.remove(request.text("externalID"));
            JsonObject payee = pending.getAsJsonObject("payee");
            payees(account).add(payee);
            return StandInServer.Reply.status(1, "Payee added", payee.get("nickName").getAsString() + " was added.", null);
        });

        // URL_REMIT_PAYEE_ADDRESS: checks a Philippine payee; the confirm screen then sends it
        // again to PROFILE_PATH.
        server.onAccount("remitPayeeAddress", (request, account) -> {
            String refusal = checkPhilippine(request);
            if (refusal != null) {
                return StandInServer.Reply.refused("Payee not added", refusal);
            }
            JsonObject data = payeeOf(request);
            data.addProperty("accountName", request.text("firstName") + " " + request.text("lastName"));
            return StandInServer.Reply.ok(data);
        });

        // PAYEE_ADD_PATH: edits a payee's nickname, phone and relationship.
        server.onAccount("payeeAdd", (request, account) -> {
            JsonObject payee = find(account, request.text("accountID"));
            if (payee == null) {
                return StandInServer.Reply.refused("Payee not saved", "This payee was not found.");
            }
            JsonObject relationship = relationship(request.text("relationship"));
            if (request.text("nickName").isEmpty()) {
                return StandInServer.Reply.refused("Payee not saved", "Please enter the nickname.");
            }
            if (request.text("countryCode").isEmpty() || request.text("cellphone").length() < 9) {
                return StandInServer.Reply.refused("Payee not saved", "The phone number is not valid.");
            }
            if (relationship == null) {
                return StandInServer.Reply.refused("Payee not saved", "Please choose the relationship.");
            }
            payee.addProperty("nickName", request.text("nickName"));
            payee.addProperty("countryCode", request.text("countryCode"));
            payee.addProperty("cellphone", request.text("cellphone"));
            payee.addProperty("relationshipCode", relationship.get("code").getAsString());
            payee.addProperty("relationship", relationship.get("name").getAsString());
            return StandInServer.Reply.status(1, "Payee saved", payee.get("nickName").getAsString() + " was saved.", null);
        });

        // ACCOUNT_PATH: deletes a payee.
        server.onAccount("account", (request, account) -> {
            JsonObject payee = find(account, request.text("accountID"));
            if (payee == null) {
                return StandInServer.Reply.refused("Payee not deleted", "This payee was not found.");
            }
            payees(account).remove(payee);
            return StandInServer.Reply.ok(null);
        });

        // TRANSACTION_QUERY_API: the record search. payeeType SINGLE: one payee's remittances
        // (accountID) with the payee's details; ALL: every payee's. "type" is a trading status,
        // or empty for all.
        server.onAccount("transactionQuery", (request, account) -> {
            String refusal = checkDates(request);
            if (refusal != null) {
                return StandInServer.Reply.refused("Search", refusal);
            }
            boolean single = request.text("payeeType").equals("SINGLE");
            JsonObject payee = single ? find(account, request.text("accountID")) : null;
            if (single && payee == null) {
                return StandInServer.Reply.refused("Search", "Please choose a payee.");
            }
            JsonArray rows = new JsonArray();
            int unpaid = 0;
            long transferred = 0;
            for (JsonObject remittance : remittances(account, request)) {
                if (!request.text("type").isEmpty()
                        && !request.text("type").equals(remittance.get("tradingStatus").getAsString())) {
                    continue;
                }
                if (single && !request.text("accountID").equals(text(remittance, "accountID"))) {
                    continue;
                }
                rows.add(withPayee(account, remittance));
                if (remittance.get("tradingStatus").getAsString().equals("UNPAID")) {
                    unpaid++;
                }
                if (remittance.get("tradingStatus").getAsString().equals("TRANSFERRED")) {
                    transferred += remittance.get("amount").getAsLong();
                }
            }
            JsonObject data = new JsonObject();
            data.add(single ? "transferList" : "list", rows);
            data.addProperty("totalTimes", rows.size());
            data.addProperty("notPaidTimes", unpaid);
            data.addProperty("totalTransferredAmount", transferred);
            if (single) {
                data.addProperty("payeeAccountName", payee.get("accountName").getAsString());
                data.addProperty("nickName", payee.get("nickName").getAsString());
                data.addProperty("payeeAccountNumber", payee.get("account").getAsString());
                data.addProperty("bankName", payee.get("bankName").getAsString());
                data.addProperty("country", payee.get("country").getAsString());
                data.addProperty("bank", payee.get("bank").getAsString());
            }
            return StandInServer.Reply.ok(data);
        });

        // ACCOUNT_STATEMENT_URL: one payee's remittances in a date range, to report a problem, and
        // their number under "record".
        server.onAccount("accountStatement", (request, account) -> {
            String refusal = checkDates(request);
            if (refusal != null) {
                return StandInServer.Reply.refused("Search", refusal);
            }
            JsonArray rows = new JsonArray();
            for (JsonObject remittance : remittances(account, request)) {
                if (request.text("accountID").equals(text(remittance, "accountID"))) {
                    rows.add(withPayee(account, remittance));
                }
            }
            return StandInServer.Reply.list(rows).with("record", new JsonPrimitive(rows.size()));
        });

    }

    /** The account's payees, the list itself (created on first use). */
    private List<JsonObject> payees(State.Account account) {
        return state.payees.computeIfAbsent(account.phone, phone -> new ArrayList<>());
    }

    private JsonObject find(State.Account account, String accountId) {
        for (JsonObject payee : payees(account)) {
            if (payee.get("accountID").getAsString().equals(accountId)) {
                return payee;
            }
        }
        return null;
    }

    /** The account's remittances ordered between startDate and endDate (both days included). */
    private List<JsonObject> remittances(State.Account account, StandInServer.Request request) {
        Date start = day(request.text("startDate"));
        Date end = day(request.text("endDate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject remittance : state.remittances) {
            Date ordered = day(text(remittance, "orderTime"));
            if (account.phone.equals(State.stripZero(text(remittance, "phone"))) && ordered != null
                    && !ordered.before(start) && !ordered.after(end)) {
                found.add(remittance);
            }
        }
        return found;
    }

    /** A record row with the payee's details that the result rows show, where it lacks them. */
    private JsonObject withPayee(State.Account account, JsonObject remittance) {
        JsonObject row = remittance.deepCopy();
        JsonObject payee = find(account, text(remittance, "accountID"));
        if (payee != null) {
            String[][] keys = {{"payeeAccountName", "accountName"}, {"nickName", "nickName"},
                    {"payeeAccountNumber", "account"}, {"bankName", "bankName"}, {"country", "country"},
                    {"bank", "bank"}};
            for (String[] key : keys) {
                if (!row.has(key[0])) {
                    row.add(key[0], payee.get(key[1]));
                }
            }
        }
        return row;
    }

    /** The date rules of the record searches: two dates yyyy/MM/dd, the start not after the end. */
    private static String checkDates(StandInServer.Request request) {
        Date start = day(request.text("startDate"));
        Date end = day(request.text("endDate"));
        if (start == null || end == null) {
            return "Please choose the start and end dates.";
        }
        if (start.after(end)) {
            return "The start date is after the end date.";
        }
        return null;
    }

    /** The day of a "yyyy/MM/dd…" (or "yyyy-MM-dd…") text, or null. */
    private static Date day(String text) {
        if (text.length() < 10) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setLenient(false);
        try {
            return format.parse(text.substring(0, 10).replace('-', '/'));
        } catch (ParseException e) {
            return null;
        }
    }

    /** What every payee add needs; null when nothing is missing. */
    private String checkCommon(StandInServer.Request request) {
        if (request.text("nickName").isEmpty()) {
            return "Please enter the nickname.";
        }
        if (request.text("countryCode").isEmpty() || request.text("cellphone").isEmpty()) {
            return "Please enter the phone number.";
        }
        if (!banks.containsKey(request.text("country"))) {
            return "Payees can be added in Indonesia and the Philippines.";
        }
        if (relationship(request.text("relationship")) == null) {
            return "Please choose the relationship.";
        }
        if (bank(request.text("country"), request.text("bank")) == null) {
            return "Please choose the bank.";
        }
        if (request.text("account").isEmpty()) {
            return "Please enter the account number.";
        }
        return null;
    }

    private String checkPhilippine(StandInServer.Request request) {
        if (request.text("lastName").isEmpty() || request.text("firstName").isEmpty()) {
            return "Please enter the payee's last and first names.";
        }
        String refusal = checkCommon(request);
        if (refusal == null && request.text("address").isEmpty()) {
            return "Please enter the address.";
        }
        return refusal;
    }

    /** A new payee record from an add's fields, with its id, bank name and relationship name. */
    private JsonObject payeeOf(StandInServer.Request request) {
        JsonObject payee = new JsonObject();
        payee.addProperty("accountID", "P" + (++lastId));
        for (String key : new String[] {"nickName", "lastName", "firstName", "countryCode", "cellphone",
                "country", "bank", "account", "address"}) {
            if (request.json.has(key)) {
                payee.addProperty(key, request.text(key));
            }
        }
        payee.addProperty("bankName", bank(request.text("country"), request.text("bank")).get("bankName").getAsString());
        JsonObject relationship = relationship(request.text("relationship"));
        payee.addProperty("relationshipCode", relationship.get("code").getAsString());
        payee.addProperty("relationship", relationship.get("name").getAsString());
        return payee;
    }

    private JsonObject relationship(String code) {
        for (JsonObject relationship : relationships) {
            if (relationship.get("code").getAsString().equals(code)) {
                return relationship;
            }
        }
        return null;
    }

    private JsonObject bank(String country, String code) {
        for (JsonObject bank : banks.getOrDefault(country, new ArrayList<>())) {
            if (bank.get("code").getAsString().equals(code)) {
                return bank;
            }
        }
        return null;
    }

    private void addBank(String country, String code, String name) {
        JsonObject bank = new JsonObject();
        bank.addProperty("code", code);
        bank.addProperty("bankName", name);
        banks.computeIfAbsent(country, key -> new ArrayList<>()).add(bank);
    }


    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static StandInServer.Reply limitReached() {
        return StandInServer.Reply.refused("Payee limit", "You can keep up to " + MAX_PAYEES
                + " payees. Please delete one before adding another.");
    }
}
