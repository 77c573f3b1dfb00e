/* Part of the stand-in server (see StandInServer): the home tab, notifications, news, events and shared links (A13–A18, A21). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeCalls {
    /** Messages of one page of a notification list. */
    static final int PAGE_SIZE = 20;

    private final StandInServer server;
    private final State state;
    private final String base = System.getProperty("eui.server", "http://127.0.0.1:8089/");

    /* What an operator configures: rates, banners, news, events, notifications, versions. */

    /** The newest app version; an app whose version differs is told to update. */
    public String androidVersion = "2.3.3";
    /** TWD → the corridor's currency, by corridor (the country code the app asks by). */
    public final Map<String, JsonObject> rates = new LinkedHashMap<>();
    public final List<String> banners = new ArrayList<>();
    /** News, newest first: newsID, newsTitle, newsContent, newsUrl, newsImage, times, country ("" for all). */
    public final List<JsonObject> news = new ArrayList<>();
    /** Events by eventID: eventType ("GATHER" or "PRIZE"), title, image, button text, gathers needed. */
    public final Map<String, JsonObject> events = new LinkedHashMap<>();
    /** Notifications to every member, newest first: msgID, msgType, title, content, createTime, jumpType, data. */
    public final List<JsonObject> notifications = new ArrayList<>();
    /** Pop-up promotions shown on the home tab's first load. */
    public final JsonArray promotions = new JsonArray();
    /** The monthly SIM card fee, in TWD. */
    public String simCardFee = "350";

    /* What members did. */

    /** msgIDs read, and deleted, by account phone. */
    public final Map<String, Set<String>> read = new HashMap<>();
    public final Map<String, Set<String>> deleted = new HashMap<>();
    /** Members signed up, by eventID. */
    public final Map<String, Set<String>> attendees = new HashMap<>();
    /** eventID → the sharer's phone → the members who helped them gather. */
    public final Map<String, Map<String, Set<String>>> gathers = new HashMap<>();
    /** Prize claims: phone, eventID, name, cellphone. */
    public final List<JsonObject> prizeClaims = new ArrayList<>();
    /** Location fixes sent: phone, transferID, lat, lng. */
    public final List<JsonObject> locations = new ArrayList<>();

    HomeCalls(StandInServer server) {
        this.server = server;
        this.state = server.state;
        rate("ID", "530.25", "IDR");
        rate("US", "0.0312", "USD");
        rate("PH", "1.82", "PHP");
        rate("VN", "790.5", "VND");
        rate("TH", "1.13", "THB");
        banners.add(base + "page/banner/1.png");
        banners.add(base + "page/banner/2.png");
        newsItem("N3", "Lunar New Year opening hours", "Stores stay open; transfers arrive after the holiday.", "",
                base + "page/news/N3.png", "2026/01/20", "2026/02/05", "");
        newsItem("N2", "Lower fee to Indonesia", "Sending to Indonesia now costs 100 TWD less.", base + "page/news/N2",
                "", "2026/01/10", "2026/03/31", "ID");
        newsItem("N1", "New partner bank in Vietnam", "Transfers to Vietcombank arrive the same day.", "",
                "", "2026/01/01", "2026/02/28", "VN");
        event("E1", "GATHER", "Gather 3 friends, win 200 points", 3);
        event("E2", "PRIZE", "Lucky draw", 0);
        notification("M6", "NEWS", "Invite friends to gather", "Ask 3 friends to help you and win points.",
                "2026-01-21 09:00", "ACTIVITY", base + "page/event/E1");
        notification("M5", "NEWS", "You won the lucky draw", "Fill in where we send your prize.",
                "2026-01-20 12:00", "PRIZE_EVENT", "E2");
        notification("M4", "NEWS", "Lunar New Year opening hours", "See the opening hours.",
                "2026-01-20 09:00", "NEWS", "N3");
        notification("M3", "NET", "SIM card renewal", "Renew your SIM card before it runs out.",
                "2026-01-15 09:00", "INTER_LINK", base + "page/sim");
        notification("M2", "MONEY", "Rates are up", "See today's rates on our website.",
                "2026-01-12 09:00", "EXTER_LINK", "https://www.example.com/rates");
        notification("M1", "MONEY", "Welcome", "Thank you for joining.",
                "2026-01-01 09:00", "NONE", "");
        JsonObject promotion = new JsonObject();
        promotion.addProperty("imgUrl", base + "page/banner/promo.png");
        promotion.addProperty("jumpType", "ACTIVITY");
        promotion.addProperty("data", base + "page/event/E1");
        promotions.add(promotion);
    }

    void register() {
        // AppVersionRequest: the home tab. An unknown token is a session that has ended.
        server.on("appVersion", request -> {
            State.Account account = state.byToken(request.text("token"));
            if (account == null && !request.text("token").isEmpty()) {
                return StandInServer.Reply.refused("Logged out", "Your session has ended. Please log in again.");
            }
            return StandInServer.Reply.ok(home(account, request.text("lang"), request.text("token")));
        });

        // HistoryRequest: the rate of every corridor.
        server.on("history", request -> {
            JsonObject data = new JsonObject();
            for (Map.Entry<String, JsonObject> entry : rates.entrySet()) {
                data.add(entry.getKey(), entry.getValue().deepCopy());
            }
            return StandInServer.Reply.ok(data);
        });

        // TokenLangRequest: the member's remittances not yet paid out.
        server.onAccount("tokenLang", (request, account) -> {
            JsonArray list = new JsonArray();
            for (JsonObject remittance : inProgress(account)) {
                list.add(remittance.deepCopy());
            }
            return StandInServer.Reply.list(list);
        });

        // CountryRequest: the news for the member's country.
        server.on("country", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject item : news) {
                String country = item.get("country").getAsString();
                if (country.isEmpty() || country.equals(request.text("country"))) {
                    list.add(item.deepCopy());
                }
            }
            return StandInServer.Reply.list(list);
        });

        // NewsDetailRequest
        server.on("newsDetail", request -> {
            for (JsonObject item : news) {
                if (item.get("newsID").getAsString().equals(request.text("newsID"))) {
                    return StandInServer.Reply.ok(item.deepCopy());
                }
            }
            return StandInServer.Reply.refused("Notice", "This news is no longer available.");
        });

        // RecentMessagesRequest: a page of the member's notifications ("" msgType: all types),
        // the unread counts, and the number of messages under "record".
        server.onAccount("recentMessages", (request, account) -> {
            List<JsonObject> kept = messages(account, request.text("msgType"));
            int offset = request.text("limit").isEmpty() ? 0 : Integer.parseInt(request.text("limit"));
            JsonArray page = new JsonArray();
            for (int i = offset; i < kept.size() && i < offset + PAGE_SIZE; i++) {
                page.add(kept.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("moneyNotRead", unread(account, "MONEY"));
            data.addProperty("netNotRead", unread(account, "NET"));
            data.addProperty("newsNotRead", unread(account, "NEWS"));
            data.add("latestMsg", page);
            return StandInServer.Reply.ok(data).with("record", new JsonPrimitive(kept.size()));
        });

        // MessageDetailRequest: one notification, with whether the member has read it.
        server.onAccount("messageDetailUrl", (request, account) -> {
            for (JsonObject message : messages(account, "")) {
                if (message.get("msgID").getAsString().equals(request.text("msgID"))) {
                    return StandInServer.Reply.ok(message);
                }
            }
            return StandInServer.Reply.refused("Notice", "This message was deleted.");
        });

        // MessageDetailRequest2: one notification read.
        server.onAccount("messageDetail", (request, account) -> {
            if (notification(request.text("msgID")) == null) {
                return StandInServer.Reply.refused("Notice", "This message was deleted.");
            }
            of(read, account).add(request.text("msgID"));
            return StandInServer.Reply.ok(null);
        });

        // MessageListRequest: every notification of the type read ("" for all types).
        server.onAccount("messageList", (request, account) -> {
            for (JsonObject message : messages(account, request.text("msgType"))) {
                of(read, account).add(message.get("msgID").getAsString());
            }
            return StandInServer.Reply.ok(null);
        });

        // MessageRequest: the notifications of msgID (an array) deleted.
        server.onAccount("message", (request, account) -> {
            int count = 0;
            if (request.json.has("msgID") && request.json.get("msgID").isJsonArray()) {
                for (JsonElement id : request.json.getAsJsonArray("msgID")) {
                    if (notification(id.getAsString()) != null && of(deleted, account).add(id.getAsString())) {
                        count++;
                    }
                }
            }
            if (count == 0) {
                return StandInServer.Reply.refused("Notice", "No message was deleted.");
            }
            return StandInServer.Reply.status(1, "", count + " message(s) deleted.", null);
        });

        // EventRequest: signing up for an event; the reply names its page.
        server.onAccount("event", (request, account) -> {
            JsonObject event = events.get(request.text("eventID"));
            if (event == null) {
                return StandInServer.Reply.refused("Notice", "This event has ended.");
            }
            of(attendees, request.text("eventID")).add(account.phone);
            return StandInServer.Reply.ok(eventUrl(request.text("eventID"), account));
        });

        // GatherRequest: helping the member whose code (their phone) came in a shared link.
        server.onAccount("gather", (request, account) -> {
            JsonObject event = events.get(request.text("gatherID"));
            State.Account sharer = state.account(request.text("gatherPromoCode"));
            if (event == null || !event.get("eventType").getAsString().equals("GATHER")) {
                return StandInServer.Reply.refused("Notice", "This event has ended.");
            }
            if (sharer == null) {
                return StandInServer.Reply.refused("Notice", "This link is not valid.");
            }
            if (sharer == account) {
                return StandInServer.Reply.refused("Notice", "Share the link with your friends: they gather for you.");
            }
            Set<String> helpers = of(of2(gathers, request.text("gatherID")), sharer.phone);
            if (!helpers.add(account.phone)) {
                return StandInServer.Reply.refused("Notice", "You have already helped " + sharer.firstName + ".");
            }
            return StandInServer.Reply.status(1, "Thank you!", "You helped " + sharer.firstName + " gather: "
                    + helpers.size() + " of " + event.get("gathersNeeded").getAsInt() + ".", eventUrl(request.text("gatherID"), account));
        });

        // ReceivePresentRequest: where a prize of an event is to be sent.
        server.onAccount("receivePresent", (request, account) -> {
            JsonObject event = events.get(request.text("eventID"));
            if (event == null || !event.get("eventType").getAsString().equals("PRIZE")) {
                return StandInServer.Reply.refused("Notice", "This event has no prize.");
            }
            for (JsonObject claim : prizeClaims) {
                if (claim.get("phone").getAsString().equals(account.phone) && claim.get("eventID").getAsString().equals(request.text("eventID"))) {
                    return StandInServer.Reply.refused("Notice", "You have already told us where to send your prize.");
                }
            }
            JsonObject claim = new JsonObject();
            claim.addProperty("phone", account.phone);
            claim.addProperty("eventID", request.text("eventID"));
            claim.addProperty("name", request.text("name"));
            claim.addProperty("cellphone", request.text("cellphone"));
            prizeClaims.add(claim);
            return StandInServer.Reply.status(1, "Thank you", "Your prize will be sent to " + request.text("name") + ".", null);
        });

        // LocationTransferRequest: where the phone is (for a remittance's transferID, or "").
        server.on("locationTransfer", request -> {
            State.Account account = state.byToken(request.text("token"));
            JsonObject fix = new JsonObject();
            fix.addProperty("phone", account == null ? "" : account.phone);
            fix.addProperty("transferID", request.text("transferID"));
            fix.addProperty("lat", request.text("lat"));
            fix.addProperty("lng", request.text("lng"));
            locations.add(fix);
            return StandInServer.Reply.ok(null);
        });

        // What the replies name, as it stands now: the page of each event and news item, and a
        // placeholder image for each banner, promotion, news and event picture; the SIM card page.
        server.onPath("/page/", request -> {
            String url = base + request.path.substring(1);
            for (JsonObject event : events.values()) {
                if (url.equals(base + "page/event/" + event.get("eventID").getAsString())) {
                    return page(event.get("title").getAsString(), "");
                }
            }
            Set<String> pictures = new HashSet<>(banners);
            promotions.forEach(promotion -> pictures.add(promotion.getAsJsonObject().get("imgUrl").getAsString()));
            events.keySet().forEach(id -> pictures.add(base + "page/event/" + id + ".png"));
            for (JsonObject item : news) {
                if (url.equals(item.get("newsUrl").getAsString())) {
                    return page(item.get("newsTitle").getAsString(), item.get("newsContent").getAsString());
                }
                pictures.add(item.get("newsImage").getAsString());
            }
            return pictures.contains(url) ? StandInServer.Reply.image() : null;
        });
        server.onPath("/page/sim", request -> page("SIM card renewal", "The SIM card costs " + simCardFee + " TWD a month."));
    }

    private static StandInServer.Reply page(String title, String text) {
        return StandInServer.Reply.page("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>");
    }

    /** The home tab's data; a logged-out visitor (null) gets what every member sees. */
    private JsonObject home(State.Account account, String lang, String token) {
        JsonObject data = new JsonObject();
        data.addProperty("point", account == null ? 0 : account.points);
        JsonArray bannerList = new JsonArray();
        banners.forEach(bannerList::add);
        data.add("bannerUrl", bannerList);
        String corridor = lang.length() >= 5 ? lang.substring(3, 5) : "";
        data.add("rate", rates.getOrDefault(corridor, rates.get("US")).deepCopy());
        data.addProperty("transferCount", account == null ? 0 : inProgress(account).size());
        data.add("simCard", simCard(account));
        data.add("activity", activity());
        JsonObject newsData = new JsonObject();
        JsonArray newsList = new JsonArray();
        news.forEach(item -> newsList.add(item.deepCopy()));
        newsData.addProperty("isHaveNewsImage", !news.isEmpty() && !news.get(0).get("newsImage").getAsString().isEmpty() ? "1" : "0");
        newsData.add("list", newsList);
        data.add("news", newsData);
        // How the app checks the residence card: the mode of the account's card record (WEB when
        // it names none), on the immigration office's query page (WEB) or its query (APP).
        JsonObject card = account == null ? null : server.remit.cards.get(account.resudeNum);
        JsonObject arc = new JsonObject();
        arc.addProperty("useType", card != null && card.has("useType") ? card.get("useType").getAsString() : "WEB");
        arc.addProperty("webUrl", base + "immigration/arcWeb");
        arc.addProperty("appUrl", base + "immigration/arcQuery");
        data.add("arcValidationInfo", arc);
        JsonObject versions = new JsonObject();
        versions.addProperty("androidVersion", androidVersion);
        data.add("versions", versions);
        boolean verified = account == null || server.member.member(account).cellphoneVerified;
        data.addProperty("cellphoneVerified", verified);
        if (!verified) data.addProperty("cellphoneVerifiedMsg", "Please verify your phone number: we send a code to it.");
        data.addProperty("resetPassword", false);
        data.addProperty("hasPassword", account == null || (account.passwordSha1 != null && !account.passwordSha1.isEmpty()));
        data.add("advertisementArray", promotions.deepCopy());
        // New terms (State.policyID) that the member has not agreed to yet; the migration flag:
        // "1" for a session left on the old phone of a moved account, "0" once the account moved.
        boolean newTerms = account != null && !state.policyID.isEmpty() && !state.policyID.equals(account.agreedPolicyID);
        data.addProperty("showPolicy", newTerms);
        if (newTerms) {
            JsonObject policy = new JsonObject();
            policy.addProperty("agrmntID", state.policyID);
            data.add("policyInfo", policy);
        }
        data.addProperty("isHaveMigration", account == null ? "" : state.movedSessions.contains(token) ? "1" : account.migrated ? "0" : "");
        return data;
    }

    /**
     * The SIM card block, from the member's card in WalletCalls (paid until its pay day): a member
     * without a card gets isFirstPurchase "1", which hides it.
     */
    private JsonObject simCard(State.Account account) {
        WalletCalls.SimCard card = account == null ? null : server.wallet.sims.get(account.phone);
        long now = System.currentTimeMillis() / 1000;
        JsonObject sim = new JsonObject();
        sim.addProperty("simCardPaymentFee", simCardFee);
        sim.addProperty("purchaseAvailability", card == null ? "1" : "0");
        sim.addProperty("isFirstPurchase", card == null ? "1" : "0");
        sim.addProperty("useStatus", card == null ? "" : card.payDay > now ? "USING" : "EXPIRED");
        sim.addProperty("simDate", card == null ? "" : String.valueOf(card.payDay));
        // Renewal opens in the last 7 days before the paid period ends.
        long left = card == null ? 0 : card.payDay - now;
        sim.addProperty("nextPaymentAvailability", card != null && left < 7 * 86400 ? "1" : "0");
        return sim;
    }

    /** The first event with a page is shown on the home tab. */
    private JsonObject activity() {
        JsonObject activity = new JsonObject();
        activity.addProperty("hasActivity", "0");
        for (Map.Entry<String, JsonObject> entry : events.entrySet()) {
            if (entry.getValue().get("eventType").getAsString().equals("GATHER")) {
                activity.addProperty("hasActivity", "1");
                activity.addProperty("activityTitle", entry.getValue().get("title").getAsString());
                activity.addProperty("activityUrl", base + "page/event/" + entry.getKey());
                activity.addProperty("activityImg", base + "page/event/" + entry.getKey() + ".png");
                activity.addProperty("btnName", "Join");
                break;
            }
        }
        return activity;
    }

    private List<JsonObject> inProgress(State.Account account) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject remittance : state.remittances) {
            String status = remittance.has("tradingStatus") ? remittance.get("tradingStatus").getAsString() : "";
            if (remittance.get("phone").getAsString().equals(account.phone)
                    && (status.equals("UNPAID") || status.equals("PROCESSING"))) {
                list.add(remittance);
            }
        }
        return list;
    }

    /** The member's notifications of the type ("" for all) not deleted, with readStatus "0" or "1". */
    private List<JsonObject> messages(State.Account account, String msgType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : notifications) {
            String id = message.get("msgID").getAsString();
            if ((msgType.isEmpty() || message.get("msgType").getAsString().equals(msgType)) && !of(deleted, account).contains(id)) {
                JsonObject copy = message.deepCopy();
                copy.addProperty("readStatus", of(read, account).contains(id) ? "1" : "0");
                list.add(copy);
            }
        }
        return list;
    }

    private int unread(State.Account account, String msgType) {
        int count = 0;
        for (JsonObject message : messages(account, msgType)) {
            if (message.get("readStatus").getAsString().equals("0")) {
                count++;
            }
        }
        return count;
    }

    private JsonObject notification(String msgID) {
        for (JsonObject message : notifications) {
            if (message.get("msgID").getAsString().equals(msgID)) {
                return message;
            }
        }
        return null;
    }

    private JsonObject eventUrl(String eventID, State.Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("url", base + "page/event/" + eventID + "?user=" + account.phone);
        return data;
    }


    private Set<String> of(Map<String, Set<String>> map, State.Account account) {
        return of(map, account.phone);
    }

    private static Set<String> of(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    private static Map<String, Set<String>> of2(Map<String, Map<String, Set<String>>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashMap<>());
    }

    private void rate(String corridor, String rate, String isoCode) {
        JsonObject item = new JsonObject();
        item.addProperty("rate", rate);
        item.addProperty("isoCode", isoCode);
        rates.put(corridor, item);
    }

    private void newsItem(String id, String title, String content, String url, String image, String start, String end, String country) {
        JsonObject item = new JsonObject();
        item.addProperty("newsID", id);
        item.addProperty("newsTitle", title);
        item.addProperty("newsContent", content);
        item.addProperty("newsUrl", url);
        item.addProperty("newsImage", image);
        item.addProperty("newsTimeStart", start);
        item.addProperty("newsTimeEnd", end);
        item.addProperty("created_at", start);
        item.addProperty("country", country);
        news.add(item);
    }

    private void event(String id, String type, String title, int gathersNeeded) {
        JsonObject event = new JsonObject();
        event.addProperty("eventID", id);
        event.addProperty("eventType", type);
        event.addProperty("title", title);
        event.addProperty("gathersNeeded", gathersNeeded);
        events.put(id, event);
    }

    private void notification(String id, String type, String title, String content, String time, String jumpType, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("msgID", id);
        message.addProperty("msgType", type);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("createTime", time);
        message.addProperty("jumpType", jumpType);
        message.addProperty("data", data);
        message.addProperty("url", jumpType.endsWith("LINK") ? data : "");
        notifications.add(message);
    }
}
