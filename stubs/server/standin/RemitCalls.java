/* Part of the stand-in server (see StandInServer): sending money: remittances, their pricing, payment codes and status, coupons in the remit flow, the residence-card check (R1–R3, R11); payees and remittances live here. */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemitCalls {
    /** The stores a remittance can be paid at (the app's R.array.storeID). */
    static final List<String> STORES = List.of("7-11", "family", "Hi-Life", "OK");
    /** How the server shows dates to the app. */
    static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";

    private final StandInServer server;

    /**
     * The server's fee data by payee country: extraRate (the current promotion on top of the
     * home tab's rate), fee (TWD), transferLimit (TWD, without the fee).
     */
    public final Map<String, JsonObject> pricing = new LinkedHashMap<>();
    /** Remittance purposes: purposeCode → purposeContent. */
    public final Map<String, String> purposes = new LinkedHashMap<>();
    /** Coupon codes that can be typed in: serial → name, extraRate, minusFee, country. */
    public final Map<String, JsonObject> serials = new LinkedHashMap<>();
    /** From this TWD amount on, a remittance needs the SMS code. */
    public int smsFrom = 10000;
    /** Whether the terms must be signed (isActivateTransferSign); without it step 2 pays at once. */
    public boolean transferSign = true;
    /** How long the store's payment codes stay valid, in minutes. */
    public int payMinutes = 3 * 24 * 60;
    /**
     * The immigration office's records of residence cards by ARC number: arcIssueDate,
     * arcExpireDate ("yyyy/MM/dd"), arcSequenceNum, photo (JPEG bytes, Base64), and useType, how
     * the app checks the card online (WEB, APP, ORIGINAL or NOT_USE; WEB when not given).
     */
    public final Map<String, JsonObject> cards = new LinkedHashMap<>();
    /** Accounts whose residence card was verified for remitting, by phone. */
    public final Set<String> cardVerified = new HashSet<>();
    /** How often the app has looked up each remittance's status, by remitNo. */
    public final Map<String, Integer> statusLookups = new HashMap<>();
    /** Accounts whose SMS code for a remittance was confirmed and not yet used, by phone. */
    private final Set<String> smsConfirmed = new HashSet<>();
    private int sequence = 0;

    RemitCalls(StandInServer server) {
        this.server = server;
        pricing.put("ID", pricing(0, 150, 30000));
        pricing.put("PH", pricing(0, 150, 30000));
        purposes.put("FAMILY", "Family support");
        purposes.put("SAVING", "Savings");
        purposes.put("EDUCATION", "Education");
    }

    static JsonObject pricing(double extraRate, int fee, int transferLimit) {
        JsonObject price = new JsonObject();
        price.addProperty("extraRate", extraRate);
        price.addProperty("fee", fee);
        price.addProperty("transferLimit", transferLimit);
        return price;
    }

    /** The country's pricing with the rate and isoCode that the home tab shows for it, or null. */
    JsonObject price(String country) {
        JsonObject rate = server.home.rates.get(country);
        if (!pricing.containsKey(country) || rate == null) {
            return null;
        }
        JsonObject price = pricing.get(country).deepCopy();
        rate.entrySet().forEach(entry -> price.add(entry.getKey(), entry.getValue()));
        return price;
    }

    void register() {
        State state = server.state;

        // remitPurpose (ConfigRequest): the purposes to pick from.
        server.onAccount("remitPurpose", (request, account) -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> purpose : purposes.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("purposeCode", purpose.getKey());
                item.addProperty("purposeContent", purpose.getValue());
                list.add(item);
            }
            return StandInServer.Reply.list(list);
        });

        // remitCheck (CouponRedeemRequest): checks the remittance before it is priced; a large one
        // gets an SMS code ("switch" beside the data, and its "codeID"). The code screen posts the
        // same body to resend.
        server.onAccount("remitCheck", (request, account) -> {
            Quote quote = quote(account, request);
            if (quote.error != null) {
                return StandInServer.Reply.refused("Notice", quote.error);
            }
            JsonObject data = new JsonObject();
            boolean needCode = quote.amount >= smsFrom;
            if (needCode) {
                data.addProperty("codeID", state.sendSms(account.phone, "remit", request.json.toString()).codeID);
            }
            return StandInServer.Reply.ok(data).with("switch", new JsonPrimitive(needCode));
        });

        // remitOtpVerify (OtpVerifyRequest4): the SMS code of a remittance.
        server.onAccount("remitOtpVerify", (request, account) -> {
            State.Sms sms = state.checkSms(request.text("codeID"), request.text("code"));
            if (sms == null || !sms.purpose.equals("remit") || !sms.phone.equals(account.phone)) {
                return StandInServer.Reply.refused("Verification failed", "The verification code is wrong.");
            }
            state.pending.remove(sms.codeID);
            smsConfirmed.add(account.phone);
            return StandInServer.Reply.status(1, "", "Verification succeeded.", new JsonObject());
        });

        // remit (RemitRequest): the remittance priced from the server's data, for review.
        server.onAccount("remit", (request, account) -> {
            Quote quote = quote(account, request);
            if (quote.error != null) {
                return StandInServer.Reply.refused("Notice", quote.error);
            }
            JsonObject detail = detail(account, quote);
            detail.addProperty("orderDate", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
            return StandInServer.Reply.ok(detail);
        });

        // PAYMENT_PATH (PaymentRequest): the remittance is made: priced again, kept with its
        // status UNPAID and the payment codes of its store.
        server.onAccount("payment", (request, account) -> {
            Quote quote = quote(account, request);
            if (quote.error != null) {
                return StandInServer.Reply.refused("Notice", quote.error);
            }
            if (transferSign && request.text("sign").isEmpty()) {
                return StandInServer.Reply.refused("Notice", "Please sign the remittance terms.");
            }
            if (quote.amount >= smsFrom && !smsConfirmed.remove(account.phone)) {
                return StandInServer.Reply.refused("Notice", "Please confirm the remittance with the SMS code.");
            }
            JsonObject remittance = detail(account, quote);
            sequence++;
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            remittance.addProperty("phone", account.phone);
            remittance.addProperty("remitNo", "EU" + new SimpleDateFormat("yyMMdd").format(now) + String.format("%04d", sequence));
            remittance.addProperty("transferID", "T" + String.format("%06d", sequence));
            remittance.addProperty("orderID", request.text("orderID"));
            remittance.addProperty("signed", !request.text("sign").isEmpty());
            remittance.addProperty("tradingStatus", "UNPAID");
            remittance.addProperty("orderTime", format.format(now));
            remittance.addProperty("orderDate", format.format(now));
            remittance.addProperty("transferTime", "");
            remittance.addProperty("barcodeStartDate", format.format(now));
            remittance.addProperty("barcodeEndDate", format.format(new Date(now.getTime() + payMinutes * 60000L)));
            // 7-11 takes a QR code of the payment number; the other stores three barcodes.
            String codeBase = String.format("%06d", sequence) + remittance.get("amount").getAsInt();
            if (quote.store.equals("7-11")) {
                remittance.addProperty("paymentNo", "711" + codeBase);
            } else {
                remittance.addProperty("barcode1", "EU" + new SimpleDateFormat("yyMMdd").format(now) + "A");
                remittance.addProperty("barcode2", "EU" + codeBase);
                remittance.addProperty("barcode3", "EU" + String.format("%09d", (int) Math.round(quote.total())));
            }
            remittance.addProperty("rated", false);
            if (quote.coupon != null) {
                quote.coupon.addProperty("isUsed", "1");
            }
            state.remittances.add(remittance);
            return StandInServer.Reply.ok(shown(remittance));
        });

        // remitDetail (RemitDetailRequest): one remittance of the account, as it stands now.
        server.onAccount("remitDetail", (request, account) -> {
            JsonObject remittance = remittance(account.phone, request.text("remitNo"));
            if (remittance == null) {
                return StandInServer.Reply.refused("Notice", "This remittance cannot be found.");
            }
            statusLookups.merge(remittance.get("remitNo").getAsString(), 1, Integer::sum);
            return StandInServer.Reply.ok(shown(remittance));
        });

        // TRANSFER_RATING_URL (TransferRatingRequest): the rating of a finished remittance.
        server.onAccount("transferRating", (request, account) -> {
            JsonObject remittance = null;
            for (JsonObject candidate : state.remittances) {
                if (candidate.get("phone").getAsString().equals(account.phone)
                        && candidate.get("transferID").getAsString().equals(request.text("transferID"))) {
                    remittance = candidate;
                }
            }
            int rating = request.json.has("rating") ? request.json.get("rating").getAsInt() : 0;
            if (remittance == null || rating < 1 || rating > 5) {
                return StandInServer.Reply.refused("Notice", "Please choose from one to five stars.");
            }
            remittance.addProperty("rated", true);
            remittance.addProperty("rating", rating);
            return StandInServer.Reply.ok(null);
        });

        // COUNTRY_LIST_URL (CountryListRequest): the account's unused coupons for the country.
        server.onAccount("countryList", (request, account) -> {
            JsonArray list = new JsonArray();
            for (JsonObject coupon : state.coupons.getOrDefault(account.phone, new ArrayList<>())) {
                if (usable(coupon, request.text("country"))) {
                    list.add(couponShown(coupon));
                }
            }
            return StandInServer.Reply.list(list);
        });

        // SERIAL_NUM_URL (SerialNumRequest): a typed coupon code becomes a coupon of the account.
        server.onAccount("serialNum", (request, account) -> {
            JsonObject template = serials.get(request.text("serialNum"));
            if (template == null) {
                return StandInServer.Reply.refused("Coupon", "This coupon code does not exist.");
            }
            String country = template.has("country") ? template.get("country").getAsString() : "";
            if (!country.isEmpty() && !country.equals(request.text("country"))) {
                return StandInServer.Reply.refused("Coupon", "This coupon cannot be used for this payee's country.");
            }
            List<JsonObject> owned = state.coupons.computeIfAbsent(account.phone, phone -> new ArrayList<>());
            JsonObject coupon = template.deepCopy();
            coupon.addProperty("couponID", "C" + request.text("serialNum") + "-" + account.phone);
            coupon.addProperty("isUsed", "0");
            for (JsonObject had : owned) {
                if (had.has("couponID") && had.get("couponID").getAsString().equals(coupon.get("couponID").getAsString())) {
                    return StandInServer.Reply.refused("Coupon", "This coupon code has already been used.");
                }
            }
            owned.add(coupon);
            return StandInServer.Reply.ok(couponShown(coupon));
        });

        // DEFAULT_VALUE, api/arcVerify (DefaultValueHolder): do the card's details match the
        // immigration office's records? (A multipart form without a token.)
        server.on("arcVerify", request -> {
            return cardMatches(request) ? StandInServer.Reply.ok(null)
                    : StandInServer.Reply.refused("Notice", "The residence card details do not match.");
        });

        // ARC_INFO_API (ArcInfoRequest): the card's details with its two sides and the person's
        // photo; a matching card is verified for remitting.
        server.onAccount("arcInfo", (request, account) -> {
            for (String part : new String[]{"resudePhoto", "resudePhotoBack", "photo"}) {
                if (!request.files.containsKey(part) || request.files.get(part).length == 0) {
                    return StandInServer.Reply.refused("Notice", "Please take all three photos.");
                }
            }
            return verifyCard(account, request);
        });

        // ISSUE_TRANSFER_REQUEST2_URL (IssueTransferRequest2): the same as a JSON body with the
        // photos in Base64, and the office's photo (realPhoto) when the app fetched it.
        server.onAccount("issueTransferRequest2", (request, account) -> {
            for (String part : new String[]{"resudePhoto", "resudePhotoBack", "photo"}) {
                if (request.text(part).isEmpty()) {
                    return StandInServer.Reply.refused("Notice", "Please take all three photos.");
                }
            }
            String realPhoto = request.text("realPhoto");
            JsonObject card = cards.get(request.text("resudeNum"));
            if (!realPhoto.isEmpty() && (card == null || !card.has("photo"))) {
                return StandInServer.Reply.refused("Notice", "The residence card details do not match.");
            }
            return verifyCard(account, request);
        });

        // The immigration office's card query that APP mode posts to (its "verificationUrl"):
        // {"d": "{ReturnCode, OutData: {Photo (hex JPEG)}}"}, each level a JSON string.
        server.onPath("/immigration/arcQuery", request -> {
            JsonObject d = new JsonObject();
            JsonObject card = cards.get(request.text("IDNO"));
            boolean match = card != null && card.get("arcIssueDate").getAsString().equals(request.text("ApproveDate"))
                    && card.get("arcExpireDate").getAsString().equals(request.text("EndStayPeriod"))
                    && card.get("arcSequenceNum").getAsString().equals(request.text("BarcodeNo"));
            d.addProperty("ReturnCode", match ? "0" : "1");
            if (match) {
                JsonObject out = new JsonObject();
                StringBuilder hex = new StringBuilder();
                for (byte b : Base64.getDecoder().decode(card.get("photo").getAsString())) {
                    hex.append(String.format("%02X", b));
                }
                out.addProperty("Photo", hex.toString());
                d.addProperty("OutData", out.toString());
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("d", d.toString());
            return StandInServer.Reply.page(reply.toString());
        });

        // The immigration office's query page that WEB mode fills in (its "verificationUrl"):
        // the form, and on a submit the result in lblResult and the photo in Image1.
        server.onPath("/immigration/arcWeb", request -> {
            if (!request.json.has("IDNO")) {
                return StandInServer.Reply.page("<html><body><form method='post'>"
                        + "<input id='IDNO' name='IDNO'/><input id='APPROVE_DATE' name='APPROVE_DATE'/>"
                        + "<input id='END_STAY_PERIOD' name='END_STAY_PERIOD'/><input id='BARCODE_NO' name='BARCODE_NO'/>"
                        + "<input id='TextBox1' name='TextBox1'/><input type='submit' id='ReNext'/>"
                        + "<span id='lblResult'></span><img id='Image1' src=''/></form></body></html>");
            }
            String result;
            String image = "";
            JsonObject card = cards.get(request.text("IDNO"));
            if (request.text("TextBox1").length() != 5) {
                result = "驗證碼錯誤";
            } else if (card != null && card.get("arcIssueDate").getAsString().equals(request.text("APPROVE_DATE"))
                    && card.get("arcExpireDate").getAsString().equals(request.text("END_STAY_PERIOD"))
                    && card.get("arcSequenceNum").getAsString().equals(request.text("BARCODE_NO"))) {
                result = "資料相符";
                image = "data:image/jpeg;base64," + card.get("photo").getAsString();
            } else {
                result = "資料不符";
            }
            return StandInServer.Reply.page("<html><body><span id='lblResult'>" + result
                    + "</span><img id='Image1' src='" + image + "'/></body></html>");
        });

        // REMIT_POLICY_URL: the remittance terms page that step 3 shows above the signature.
        server.onPath("/page/remitPaper", request -> StandInServer.Reply.page(
                "<html><body><h3>Remittance terms</h3><p>The remitter agrees to the terms of this remittance.</p></body></html>"));
    }

    /** The store's payment arrived: the remittance is being sent on. */
    public void paidAtStore(String remitNo) {
        synchronized (server.state) {
            byNo(remitNo).addProperty("tradingStatus", "PROCESSING");
        }
    }

    /** The payee's bank received the money. */
    public void transferred(String remitNo) {
        synchronized (server.state) {
            JsonObject remittance = byNo(remitNo);
            remittance.addProperty("tradingStatus", "TRANSFERRED");
            remittance.addProperty("transferTime", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
        }
    }

    private JsonObject byNo(String remitNo) {
        for (JsonObject remittance : server.state.remittances) {
            if (remittance.get("remitNo").getAsString().equals(remitNo)) {
                return remittance;
            }
        }
        throw new IllegalArgumentException("no remittance " + remitNo);
    }

    private JsonObject remittance(String phone, String remitNo) {
        for (JsonObject remittance : server.state.remittances) {
            if (remittance.get("phone").getAsString().equals(phone) && remittance.get("remitNo").getAsString().equals(remitNo)) {
                return remittance;
            }
        }
        return null;
    }

    /**
     * The remittance as the app reads it: an unpaid one past its payment time has expired; a
     * transferred one not yet rated asks for the rating.
     */
    private JsonObject shown(JsonObject remittance) {
        if (remittance.get("tradingStatus").getAsString().equals("UNPAID")) {
            try {
                Date end = new SimpleDateFormat(DATE_FORMAT).parse(remittance.get("barcodeEndDate").getAsString());
                if (new Date().getTime() > end.getTime() + 59000) {
                    remittance.addProperty("tradingStatus", "EXPIRED");
                }
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject shown = remittance.deepCopy();
        shown.addProperty("showRating", remittance.get("tradingStatus").getAsString().equals("TRANSFERRED")
                && !remittance.get("rated").getAsBoolean());
        return shown;
    }

    /** A remittance as sent: payee, store, amount with its unit, coupon and purpose, priced. */
    private static class Quote {
        String error;
        JsonObject payee;
        JsonObject price;
        JsonObject coupon;
        String store;
        String purposeCode;
        /** TWD sent, the fee, the coupon's discount on it, and the payee's currency received. */
        int amount;
        int fee;
        int minusFee;
        double rate;
        long foreignAmount;

        double total() {
            return amount + fee - minusFee;
        }
    }

    /**
     * Prices a remittance request (accountID, couponID, store, amount, amountType, purposeCode)
     * from the server's pricing and the coupon; sets error for what the server refuses.
     */
    private Quote quote(State.Account account, StandInServer.Request request) {
        Quote quote = new Quote();
        for (JsonObject payee : payees(account)) {
            if (payee.has("accountID") && payee.get("accountID").getAsString().equals(request.text("accountID"))) {
                quote.payee = payee;
            }
        }
        if (quote.payee == null) {
            quote.error = "Please choose a payee.";
            return quote;
        }
        quote.price = price(quote.payee.get("country").getAsString());
        if (quote.price == null) {
            quote.error = "Remittances to this country are not available.";
            return quote;
        }
        quote.store = request.text("store");
        if (!STORES.contains(quote.store)) {
            quote.error = "Please choose a store to pay at.";
            return quote;
        }
        String couponId = request.text("couponID");
        if (!couponId.isEmpty()) {
            for (JsonObject coupon : server.state.coupons.getOrDefault(account.phone, new ArrayList<>())) {
                if (coupon.has("couponID") && coupon.get("couponID").getAsString().equals(couponId)) {
                    quote.coupon = coupon;
                }
            }
            if (quote.coupon == null || !usable(quote.coupon, quote.payee.get("country").getAsString())) {
                quote.error = "This coupon cannot be used.";
                return quote;
            }
        }
        quote.purposeCode = request.text("purposeCode");
        quote.rate = quote.price.get("rate").getAsDouble() + quote.price.get("extraRate").getAsDouble()
                + number(quote.coupon, "extraRate");
        quote.fee = quote.price.get("fee").getAsInt();
        quote.minusFee = Math.min(quote.fee, (int) number(quote.coupon, "minusFee"));
        double typed = request.json.has("amount") ? request.json.get("amount").getAsDouble() : 0;
        if (request.text("amountType").equals("TWD") || request.text("amountType").isEmpty()) {
            quote.amount = (int) typed;
            quote.foreignAmount = (long) Math.floor(typed * quote.rate);
        } else {
            // Typed in the payee's currency: the TWD it takes, rounded up.
            quote.foreignAmount = (long) typed;
            quote.amount = (int) Math.ceil(typed / quote.rate);
        }
        if (quote.amount <= 0) {
            quote.error = "Please enter the amount.";
        } else if (quote.total() > quote.price.get("transferLimit").getAsInt() + quote.fee) {
            quote.error = "The amount is over the limit of " + quote.price.get("transferLimit").getAsInt() + " TWD.";
        }
        return quote;
    }

    private static double number(JsonObject record, String key) {
        return record != null && record.has(key) ? record.get(key).getAsDouble() : 0;
    }

    /** The remittance's details as the review, the payment screen and the records read them. */
    private JsonObject detail(State.Account account, Quote quote) {
        JsonObject payee = quote.payee;
        JsonObject detail = new JsonObject();
        detail.addProperty("accountID", payee.get("accountID").getAsString());
        detail.addProperty("couponID", quote.coupon == null ? "" : quote.coupon.get("couponID").getAsString());
        detail.addProperty("store", quote.store);
        detail.addProperty("userName", account.firstName + " " + account.lastName);
        detail.addProperty("resudeNum", account.resudeNum);
        detail.addProperty("userCountryCode", account.countryCode);
        detail.addProperty("userCellphone", account.phone);
        detail.addProperty("payeeAccountName", text(payee, "accountName"));
        detail.addProperty("payeeNickName", text(payee, "nickName"));
        detail.addProperty("nickName", text(payee, "nickName"));
        detail.addProperty("payeeCountryCode", text(payee, "countryCode"));
        detail.addProperty("payeeCellphone", text(payee, "cellphone"));
        detail.addProperty("payeeAccountNumber", text(payee, "account"));
        detail.addProperty("country", text(payee, "country"));
        detail.addProperty("bank", text(payee, "bank"));
        detail.addProperty("bankName", text(payee, "bankName"));
        detail.addProperty("amount", quote.amount);
        detail.addProperty("fee", quote.fee);
        detail.addProperty("minusFee", quote.minusFee);
        detail.addProperty("foreignAmount", quote.foreignAmount);
        detail.addProperty("rate", quote.rate);
        detail.addProperty("isoCode", quote.price.get("isoCode").getAsString());
        detail.addProperty("purposeCode", quote.purposeCode);
        detail.addProperty("purposeContent", purposes.getOrDefault(quote.purposeCode, ""));
        detail.addProperty("isActivateTransferSign", transferSign);
        return detail;
    }

    private static String text(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }

    private List<JsonObject> payees(State.Account account) {
        return server.state.payees.getOrDefault(account.phone, new ArrayList<>());
    }

    private static boolean usable(JsonObject coupon, String country) {
        return coupon.has("couponID") && !text(coupon, "isUsed").equals("1")
                && (text(coupon, "country").isEmpty() || text(coupon, "country").equals(country));
    }

    private static JsonObject couponShown(JsonObject coupon) {
        JsonObject shown = new JsonObject();
        shown.addProperty("couponID", coupon.get("couponID").getAsString());
        shown.addProperty("name", text(coupon, "name"));
        shown.addProperty("extraRate", number(coupon, "extraRate"));
        shown.addProperty("minusFee", (int) number(coupon, "minusFee"));
        return shown;
    }

    private boolean cardMatches(StandInServer.Request request) {
        JsonObject card = cards.get(request.text("resudeNum"));
        return card != null && card.get("arcIssueDate").getAsString().equals(request.text("arcIssueDate"))
                && card.get("arcExpireDate").getAsString().equals(request.text("arcExpireDate"))
                && card.get("arcSequenceNum").getAsString().equals(request.text("arcSequenceNum"));
    }

    private StandInServer.Reply verifyCard(State.Account account, StandInServer.Request request) {
        if (!cardMatches(request)) {
            return StandInServer.Reply.refused("Notice", "The residence card details do not match.");
        }
        account.resudeNum = request.text("resudeNum");
        cardVerified.add(account.phone);
        return StandInServer.Reply.status(1, "Verified", "Your residence card has been verified.", new JsonObject());
    }
}
