/* Part of the stand-in server (see StandInServer): the e-wallet and SIM cards (M26–M34). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import standin.StandInServer.Handler;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class WalletCalls {

    /** Money from payer to receiver: a payment, or a request (unsettled until paid). */
    public static class Transfer {
        public final String recordID;
        public final String payer;
        public final String receiver;
        public final int amount;
        public final long created;
        public boolean settled;

        Transfer(String payer, String receiver, int amount, boolean settled) {
            this.recordID = UUID.randomUUID().toString();
            this.payer = payer;
            this.receiver = receiver;
            this.amount = amount;
            this.settled = settled;
            this.created = System.currentTimeMillis();
        }
    }

    /** One paid period of a SIM card, with the photo of its payment receipt once uploaded. */
    public static class SimPayment {
        public final String serialNo;
        public final String name;
        public final int amount;
        public final String store;
        /** Unix seconds. */
        public final long paid;
        public final long nextPayDay;
        public byte[] receipt;

        SimPayment(String name, int amount, String store, long paid, long nextPayDay) {
            this.serialNo = "SIM" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            this.name = name;
            this.amount = amount;
            this.store = store;
            this.paid = paid;
            this.nextPayDay = nextPayDay;
        }
    }

    /** A member's SIM card; its pay day is the end of the last paid period. */
    public static class SimCard {
        public final String simCardID;
        public final String cellphone;
        /** Unix seconds. */
        public final long ordered;
        public final long bound;
        public long payDay;
        public final List<SimPayment> payments = new ArrayList<>();

        SimCard(String simCardID, String cellphone, long ordered, long bound) {
            this.simCardID = simCardID;
            this.cellphone = cellphone;
            this.ordered = ordered;
            this.bound = bound;
            this.payDay = bound;
        }
    }

    private final StandInServer server;
    /** Wallet balances by account phone. */
    public final Map<String, Integer> balances = new HashMap<>();
    /** The wallet's user ID (its QR code) by account phone. */
    private final Map<String, String> userIds = new HashMap<>();
    /** The members each wallet has as friends, by account phone. */
    private final Map<String, Set<String>> friends = new HashMap<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final Map<String, SimCard> sims = new HashMap<>();

    WalletCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.onAccount("wallet", this::wallet);
        server.onAccount("qrCode", this::member);
        server.onAccount("friendTransfer", this::pay);
        server.onAccount("transferRequest2", this::requestMoney);
        server.onAccount("sessionRequest3", this::records);
        server.onAccount("token", this::simCard);
        server.onAccount("paymentReceipt", this::receipt);
        // The same call lists the years of invitations (CommunityCalls, type SALES_CODE).
        Handler salesCode = server.handler("salesCode");
        server.onAccount("salesCode", (request, account) -> request.text("type").equals("SIM_CARD") || salesCode == null
                ? simYears(request, account) : salesCode.handle(request));
        server.onAccount("year", this::simPayments);
    }

    /* Data that the app cannot make itself (money comes into wallets, friends and SIM cards from elsewhere). */

    public void deposit(String phone, int amount) {
        balances.merge(State.stripZero(phone), amount, Integer::sum);
    }

    public int balance(String phone) {
        return balances.getOrDefault(State.stripZero(phone), 0);
    }

    public String userId(String phone) {
        return userIds.computeIfAbsent(State.stripZero(phone), p -> "EW" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase());
    }

    public void befriend(String phone, String other) {
        friends.computeIfAbsent(State.stripZero(phone), p -> new LinkedHashSet<>()).add(State.stripZero(other));
        friends.computeIfAbsent(State.stripZero(other), p -> new LinkedHashSet<>()).add(State.stripZero(phone));
    }

    public SimCard addSim(String phone, String simCardID, String cellphone, long ordered, long bound) {
        SimCard sim = new SimCard(simCardID, cellphone, ordered, bound);
        sims.put(State.stripZero(phone), sim);
        return sim;
    }

    /** A payment for the SIM card at a store: the pay day moves on by the days paid for. */
    public SimPayment paySim(String phone, String name, int amount, String store, long paid, int days) {
        SimCard sim = sims.get(State.stripZero(phone));
        SimPayment payment = new SimPayment(name, amount, store, paid, Math.max(sim.payDay, paid) + days * 86400L);
        sim.payments.add(payment);
        sim.payDay = payment.nextPayDay;
        return payment;
    }

    /* The wallet */

    private Reply wallet(Request request, State.Account account) {
        JsonArray friendList = new JsonArray();
        for (String phone : friends.getOrDefault(account.phone, new LinkedHashSet<>())) {
            friendList.add(card(server.state.account(phone)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("qrCode", userId(account.phone));
        data.add("frdList", friendList);
        data.addProperty("eWalletDollar", balance(account.phone));
        return Reply.ok(data);
    }

    /** The member behind a scanned code or a request's receiver. */
    private Reply member(Request request, State.Account account) {
        State.Account member = byUserId(request.text("qrCode"));
        if (member == null) {
            return Reply.refused("", "This code is not a member's wallet.");
        }
        return Reply.ok(card(member));
    }

    /** Pays a member, or, with a recordID, settles the request that member sent. */
    private Reply pay(Request request, State.Account payer) {
        State.Account receiver = byUserId(request.text("frdUserID"));
        int amount = request.json.has("amount") ? request.json.get("amount").getAsInt() : 0;
        if (receiver == null) {
            return Reply.refused("", "This member has no wallet.");
        }
        if (amount <= 0) {
            return Reply.refused("", "The amount must be more than 0.");
        }
        if (amount > balance(payer.phone)) {
            return Reply.refused("", "Your balance is not enough.");
        }
        Transfer settled = null;
        if (!request.text("recordID").isEmpty()) {
            settled = transfer(request.text("recordID"));
            if (settled == null || settled.settled || !settled.payer.equals(payer.phone)
                    || !settled.receiver.equals(receiver.phone) || settled.amount != amount) {
                return Reply.refused("", "This request is no longer open.");
            }
        }
        deposit(payer.phone, -amount);
        deposit(receiver.phone, amount);
        if (settled != null) {
            settled.settled = true;
        } else {
            transfers.add(new Transfer(payer.phone, receiver.phone, amount, true));
        }
        befriend(payer.phone, receiver.phone);
        return Reply.status(1, "", "You paid " + amount + " to " + nickName(receiver) + ".", null);
    }

    /** Asks a member to pay the caller: a request the member sees as pending. */
    private Reply requestMoney(Request request, State.Account receiver) {
        State.Account payer = byUserId(request.text("frdUserID"));
        int amount = request.json.has("amount") ? request.json.get("amount").getAsInt() : 0;
        if (payer == null) {
            return Reply.refused("", "This member has no wallet.");
        }
        if (amount <= 0) {
            return Reply.refused("", "The amount must be more than 0.");
        }
        request(payer.phone, receiver.phone, amount);
        return Reply.status(1, "", "Your request was sent to " + nickName(payer) + ".", null);
    }

    /** A request that the payer pay the receiver: pending until paid. */
    public Transfer request(String payerPhone, String receiverPhone, int amount) {
        Transfer transfer = new Transfer(State.stripZero(payerPhone), State.stripZero(receiverPhone), amount, false);
        transfers.add(transfer);
        befriend(payerPhone, receiverPhone);
        return transfer;
    }

    /**
     * The caller's payments and requests, newest first: the amount is negative where the caller
     * pays, "status" is false while a request waits for its payment.
     */
    private Reply records(Request request, State.Account account) {
        JsonArray records = new JsonArray();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer transfer = transfers.get(i);
            boolean pays = transfer.payer.equals(account.phone);
            if (!pays && !transfer.receiver.equals(account.phone)) {
                continue;
            }
            JsonObject record = new JsonObject();
            record.addProperty("recordID", transfer.recordID);
            record.addProperty("nickName", nickName(server.state.account(pays ? transfer.receiver : transfer.payer)));
            record.addProperty("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(transfer.created)));
            record.addProperty("amount", pays ? -transfer.amount : transfer.amount);
            record.addProperty("status", transfer.settled);
            record.addProperty("receiveUserID", userId(transfer.receiver));
            records.add(record);
        }
        return Reply.list(records);
    }

    /* SIM cards */

    private Reply simCard(Request request, State.Account account) {
        SimCard sim = sims.get(account.phone);
        if (sim == null) {
            return Reply.refused("", "You have no SIM card.");
        }
        SimPayment waiting = null;
        for (SimPayment payment : sim.payments) {
            if (payment.receipt == null) {
                waiting = payment;
            }
        }
        JsonObject data = new JsonObject();
        // The pay day in unix seconds, which the app reads as "timeLeft".
        data.addProperty("timeLeft", String.valueOf(sim.payDay));
        data.addProperty("useStatus", sim.payDay > System.currentTimeMillis() / 1000 ? "USING" : "EXPIRED");
        data.addProperty("orderDate", day(sim.ordered));
        data.addProperty("bindSimCardDate", day(sim.bound));
        data.addProperty("nextPaymentDate", day(sim.payDay));
        data.addProperty("simCardCellphone", sim.cellphone);
        data.addProperty("simCardID", sim.simCardID);
        data.addProperty("uploadReceiptSerialNum", waiting == null ? "" : waiting.serialNo);
        data.addProperty("needUploadReceipt", waiting == null ? "0" : "1");
        return Reply.ok(data);
    }

    /** Keeps the photo of a SIM payment's receipt (Base64 JPEG). */
    private Reply receipt(Request request, State.Account account) {
        SimPayment payment = simPayment(account.phone, request.text("paymentSerialNo"));
        if (payment == null) {
            return Reply.refused("Upload failed", "There is no such payment.");
        }
        byte[] photo;
        try {
            photo = Base64.getDecoder().decode(request.text("receiptPhoto"));
        } catch (IllegalArgumentException e) {
            photo = new byte[0];
        }
        if (photo.length == 0) {
            return Reply.refused("Upload failed", "The receipt photo is missing.");
        }
        payment.receipt = photo;
        return Reply.status(1, "Uploaded", "The receipt was uploaded.", null);
    }

    /** The years with SIM payments, newest first (the "salesCode" call of type SIM_CARD). */
    private Reply simYears(Request request, State.Account account) {
        TreeSet<String> years = new TreeSet<>();
        SimCard sim = sims.get(account.phone);
        if (sim != null) {
            for (SimPayment payment : sim.payments) {
                years.add(new SimpleDateFormat("yyyy").format(new Date(payment.paid * 1000)));
            }
        }
        JsonArray list = new JsonArray();
        for (String year : years.descendingSet()) {
            list.add(year);
        }
        return Reply.list(list);
    }

    /** The SIM payments of one year, newest first. */
    private Reply simPayments(Request request, State.Account account) {
        JsonArray records = new JsonArray();
        SimCard sim = sims.get(account.phone);
        for (int i = sim == null ? -1 : sim.payments.size() - 1; i >= 0; i--) {
            SimPayment payment = sim.payments.get(i);
            if (!new SimpleDateFormat("yyyy").format(new Date(payment.paid * 1000)).equals(request.text("year"))) {
                continue;
            }
            JsonObject record = new JsonObject();
            record.addProperty("paymentSerialNo", payment.serialNo);
            record.addProperty("needUploadReceipt", payment.receipt == null ? "1" : "0");
            record.addProperty("name", payment.name);
            record.addProperty("transferTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(payment.paid * 1000)));
            record.addProperty("amount", payment.amount);
            record.addProperty("store", payment.store);
            record.addProperty("paymentDate", day(payment.paid));
            record.addProperty("nextPaymentDate", day(payment.nextPayDay));
            records.add(record);
        }
        return Reply.list(records);
    }

    /* Helpers */

    private State.Account byUserId(String userId) {
        for (Map.Entry<String, String> entry : userIds.entrySet()) {
            if (entry.getValue().equals(userId)) {
                return server.state.account(entry.getKey());
            }
        }
        return null;
    }

    private Transfer transfer(String recordID) {
        for (Transfer transfer : transfers) {
            if (transfer.recordID.equals(recordID)) {
                return transfer;
            }
        }
        return null;
    }

    private SimPayment simPayment(String phone, String serialNo) {
        SimCard sim = sims.get(phone);
        for (SimPayment payment : sim == null ? new ArrayList<SimPayment>() : sim.payments) {
            if (payment.serialNo.equals(serialNo)) {
                return payment;
            }
        }
        return null;
    }

    private JsonObject card(State.Account member) {
        JsonObject card = new JsonObject();
        card.addProperty("userID", userId(member.phone));
        card.addProperty("displayPhoto", "");
        card.addProperty("nickName", nickName(member));
        return card;
    }

    private static String nickName(State.Account member) {
        return (member.firstName + " " + member.lastName).trim();
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }
}
