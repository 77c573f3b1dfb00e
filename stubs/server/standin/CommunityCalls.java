/* Part of the stand-in server (see StandInServer): feedback and the message box, invitations, points, leaderboard, coupons and mileage missions (M12–M25). */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CommunityCalls {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    /** The points that the inviter gets for each friend who enters the code. */
    public int salesCodeRewardPoint = 50;
    /** Mileage: points of each remittance and invitation milestone, and of each profile step. */
    static final int[] MILESTONES = {1, 3, 5};
    static final int[] MILESTONE_POINTS = {20, 50, 100};
    static final String[] PROFILE_STEPS = {"BASIC_INFO", "CELLPHONE_VERIFIED", "ARC_VERIFIED"};
    static final int PROFILE_STEP_POINTS = 10;

    private final StandInServer server;
    private final State state;

    /** Problem types of an app report: softwareTypeID → softwareType. */
    public final Map<String, String> softwareTypes = new LinkedHashMap<>();
    /** Feedback reports of every account, each with its "phone". */
    public final List<JsonObject> reports = new ArrayList<>();
    /** Invitation code by account phone, and the account by code. */
    public final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> codeOwners = new HashMap<>();
    /** Invitations: {"inviter", "invitee", "date"} (phones, yyyy/MM/dd). */
    public final List<JsonObject> invitations = new ArrayList<>();
    /** Invitation rewards by inviter phone: rewardID, rewardTitle, rewardDate, rewardPoint, hasReceived. */
    public final Map<String, List<JsonObject>> invitationRewards = new HashMap<>();
    /** Points granted and not yet received, by phone: rewardTitle, rewardPoint. */
    public final Map<String, List<JsonObject>> pendingPoints = new HashMap<>();
    /** Points earned and spent, newest first, by phone: title, point ("+50", "-100"). */
    public final Map<String, List<JsonObject>> pointHistory = new HashMap<>();
    /** Coupons that points buy: exchangeListID, name, exchangePoint, discount, days (0: no expiry). */
    public final List<JsonObject> catalog = new ArrayList<>();
    /** Profile steps done (BASIC_INFO, CELLPHONE_VERIFIED, ARC_VERIFIED) by phone. */
    public final Map<String, Set<String>> profileSteps = new HashMap<>();
    /** Mileage missions whose reward was received, by phone: "<titleType>:<index>". */
    public final Map<String, Set<String>> missionsEarned = new HashMap<>();
    private int nextId = 1;

    CommunityCalls(StandInServer server) {
        this.server = server;
        this.state = server.state;
        softwareTypes.put("1", "Login and account");
        softwareTypes.put("2", "Remittance screens");
        softwareTypes.put("3", "Other");
        catalog.add(item("EX1", "NT$50 off at MyMind", 100, 50, 90));
        catalog.add(item("EX2", "NT$120 off at MyMind", 200, 120, 0));
    }

    private static JsonObject item(String id, String name, int points, int discount, int days) {
        JsonObject item = new JsonObject();
        item.addProperty("exchangeListID", id);
        item.addProperty("name", name);
        item.addProperty("exchangePoint", String.valueOf(points));
        item.addProperty("discount", String.valueOf(discount));
        item.addProperty("days", days);
        return item;
    }

    void register() {
        registerFeedback();
        registerInvitations();
        registerPoints();
        registerCoupons();
        registerMileage();
    }

    private static StandInServer.Reply list(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return StandInServer.Reply.list(array);
    }

    private static <T> List<T> of(Map<String, List<T>> map, String phone) {
        return map.computeIfAbsent(phone, key -> new ArrayList<>());
    }

    private static Set<String> setOf(Map<String, Set<String>> map, String phone) {
        return map.computeIfAbsent(phone, key -> new HashSet<>());
    }

    /* ---- feedback (M12–M15) ---- */

    /** Adds customer service's answer to a report: the member sees it unread. */
    public void answer(String reportID, String text) {
        for (JsonObject report : reports) {
            if (report.get("reportID").getAsString().equals(reportID)) {
                report.getAsJsonArray("content").add(message("manager", text));
                report.addProperty("readStatus", "UNREAD");
            }
        }
    }

    /** Whether the account has a report with an answer not read yet. */
    public boolean hasUnreadReply(String phone) {
        for (JsonObject report : reports) {
            if (report.get("phone").getAsString().equals(State.stripZero(phone))
                    && report.get("readStatus").getAsString().equals("UNREAD")) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject message(String role, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", text);
        message.addProperty("date", LocalDateTime.now().format(TIME));
        return message;
    }

    private JsonObject report(State.Account account, String reportID) {
        for (JsonObject report : reports) {
            if (report.get("reportID").getAsString().equals(reportID) && report.get("phone").getAsString().equals(account.phone)) {
                return report;
            }
        }
        return null;
    }

    /**
     * A new report (reportID "") of the type with its fields, or the member's reply to one of
     * theirs. Either waits for customer service: UNREPLIED.
     */
    private StandInServer.Reply newOrReply(State.Account account, StandInServer.Request request, String type, JsonObject fields) {
        String text = request.text("reportContent");
        if (text.trim().isEmpty()) {
            return StandInServer.Reply.refused("Notice", "Please write your feedback.");
        }
        JsonObject report;
        if (request.text("reportID").isEmpty()) {
            report = fields;
            report.addProperty("reportID", "R" + nextId++);
            report.addProperty("phone", account.phone);
            report.addProperty("reportType", type);
            report.add("content", new JsonArray());
            reports.add(0, report);
        } else {
            report = report(account, request.text("reportID"));
            if (report == null || !report.get("reportType").getAsString().equals(type)) {
                return StandInServer.Reply.refused("Notice", "This report cannot be found.");
            }
        }
        report.getAsJsonArray("content").add(message("user", text));
        report.addProperty("readStatus", "UNREPLIED");
        JsonObject data = new JsonObject();
        data.addProperty("reportID", report.get("reportID").getAsString());
        return StandInServer.Reply.ok(data);
    }

    private void registerFeedback() {
        // TOKEN_REQUEST5_URL: the problem types of an app report.
        server.onAccount("tokenRequest5", (request, account) -> {
            List<JsonObject> types = new ArrayList<>();
            softwareTypes.forEach((id, name) -> {
                JsonObject type = new JsonObject();
                type.addProperty("softwareTypeID", id);
                type.addProperty("softwareType", name);
                types.add(type);
            });
            return list(types);
        });

        // An app problem report, or a reply to one.
        server.onAccount("reportSoftware", (request, account) -> {
            JsonObject fields = new JsonObject();
            String name = softwareTypes.get(request.text("softwareTypeID"));
            if (name == null) {
                return StandInServer.Reply.refused("Notice", "Please choose a problem type.");
            }
            if (request.text("reportID").isEmpty()) {
                fields.addProperty("softwareTypeID", request.text("softwareTypeID"));
                fields.addProperty("softwareType", name);
            }
            return newOrReply(account, request, "SOFTWARE", fields);
        });

        // FEEDBACK_PATH: a message to customer service with its rating (feel), or a reply.
        server.onAccount("feedback", (request, account) -> {
            JsonObject fields = new JsonObject();
            if (request.text("reportID").isEmpty()) {
                if (!List.of("EXTRA_GOOD", "GOOD", "AVERAGE", "BAD", "EXTRA_BAD").contains(request.text("feel"))) {
                    return StandInServer.Reply.refused("Notice", "Please choose how you feel.");
                }
                fields.addProperty("feel", request.text("feel"));
            }
            return newOrReply(account, request, "CUSTOMER_SERVICE", fields);
        });

        // URL_REMIT_PROBLEM: a problem with one of the member's remittances (remitNo), or a reply.
        server.onAccount("remitProblem", (request, account) -> {
            JsonObject fields = new JsonObject();
            if (request.text("reportID").isEmpty()) {
                JsonObject remittance = null;
                for (JsonObject each : state.remittances) {
                    if (each.has("remitNo") && each.get("remitNo").getAsString().equals(request.text("remitNo"))
                            && each.get("phone").getAsString().equals(account.phone)) {
                        remittance = each;
                    }
                }
                if (remittance == null) {
                    return StandInServer.Reply.refused("Notice", "This remittance cannot be found.");
                }
                for (String key : new String[]{"remitNo", "payeeAccountName", "tradingStatus", "orderTime", "amount", "foreignAmount", "isoCode", "rate"}) {
                    if (remittance.has(key)) {
                        fields.add(key, remittance.get(key));
                    }
                }
            }
            return newOrReply(account, request, "TRANSFER", fields);
        });

        // STATUS_PATH: the member's reports, newest first.
        server.onAccount("status", (request, account) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject report : reports) {
                if (report.get("phone").getAsString().equals(account.phone)) {
                    JsonObject copy = report.deepCopy();
                    copy.remove("phone");
                    mine.add(copy);
                }
            }
            return list(mine);
        });

        // URL_REPORT: the member opens an unread report; it is read from now on.
        server.onAccount("report", (request, account) -> {
            JsonObject report = report(account, request.text("reportID"));
            if (report == null) {
                return StandInServer.Reply.refused("Notice", "This report cannot be found.");
            }
            if (report.get("readStatus").getAsString().equals("UNREAD")) {
                report.addProperty("readStatus", "READ");
            }
            return StandInServer.Reply.ok(null);
        });
    }

    /* ---- invitations (M17–M20) ---- */

    /** The account's own invitation code: six capitals and digits, made on first use. */
    public String codeOf(State.Account account) {
        String code = codes.get(account.phone);
        if (code == null) {
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            java.util.Random random = new java.util.Random(account.phone.hashCode());
            do {
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    text.append(letters.charAt(random.nextInt(letters.length())));
                }
                code = text.toString();
            } while (codeOwners.containsKey(code));
            codes.put(account.phone, code);
            codeOwners.put(code, account.phone);
        }
        return code;
    }

    /** The phone of the one who invited the account, or null. */
    public String inviterOf(String phone) {
        for (JsonObject invitation : invitations) {
            if (invitation.get("invitee").getAsString().equals(State.stripZero(phone))) {
                return invitation.get("inviter").getAsString();
            }
        }
        return null;
    }

    /** Whether the account has an invitation reward not received yet. */
    public boolean hasInvitationReward(String phone) {
        for (JsonObject reward : of(invitationRewards, State.stripZero(phone))) {
            if (reward.get("hasReceived").getAsString().equals("0")) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> invitationsBy(String phone) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject invitation : invitations) {
            if (invitation.get("inviter").getAsString().equals(phone)) {
                mine.add(invitation);
            }
        }
        return mine;
    }

    /** The inviter by the code, refused when no one has it or it is the member's own. */
    private State.Account inviterByCode(State.Account account, String code) {
        String phone = codeOwners.get(code.replace(" ", "").toUpperCase());
        State.Account inviter = phone == null ? null : state.account(phone);
        return inviter == null || inviter.deleted || inviter == account ? null : inviter;
    }

    private static String displayName(State.Account account) {
        return (account.firstName + " " + account.lastName).trim();
    }

    private void registerInvitations() {
        // TOKEN_REQUEST3_URL: my code, how many I invited and the points it brought.
        server.onAccount("tokenRequest3", (request, account) -> {
            int money = 0;
            for (JsonObject reward : of(invitationRewards, account.phone)) {
                money += reward.get("rewardPoint").getAsInt();
            }
            JsonObject data = new JsonObject();
            data.addProperty("promotionCode", codeOf(account));
            data.addProperty("totalPeople", String.valueOf(invitationsBy(account.phone).size()));
            data.addProperty("totalMoney", String.valueOf(money));
            data.addProperty("salesCodeRewardPoint", String.valueOf(salesCodeRewardPoint));
            data.addProperty("isHaveReward", hasInvitationReward(account.phone) ? "1" : "0");
            return StandInServer.Reply.ok(data);
        });

        // SALES_CODE_PATH, type SALES_CODE: the years in which I invited someone, newest first.
        server.onAccount("salesCode", (request, account) -> {
            if (!request.text("type").equals("SALES_CODE")) {
                return StandInServer.Reply.refused("Notice", "Unknown record type.");
            }
            TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
            for (JsonObject invitation : invitationsBy(account.phone)) {
                years.add(invitation.get("date").getAsString().substring(0, 4));
            }
            JsonArray array = new JsonArray();
            years.forEach(array::add);
            return StandInServer.Reply.list(array);
        });

        // The people I invited in the year, by month (newest first).
        server.onAccount("invitationYear", (request, account) -> {
            Map<String, List<JsonObject>> byMonth = new java.util.TreeMap<>(Comparator.reverseOrder());
            for (JsonObject invitation : invitationsBy(account.phone)) {
                String date = invitation.get("date").getAsString();
                if (date.startsWith(request.text("year") + "/")) {
                    State.Account invitee = state.account(invitation.get("invitee").getAsString());
                    JsonObject person = new JsonObject();
                    person.addProperty("name", invitee == null ? "" : displayName(invitee));
                    person.addProperty("date", date);
                    person.addProperty("displayPhoto", "");
                    byMonth.computeIfAbsent(date.substring(5, 7), key -> new ArrayList<>()).add(person);
                }
            }
            List<JsonObject> months = new ArrayList<>();
            byMonth.forEach((month, people) -> {
                JsonObject row = new JsonObject();
                row.addProperty("year", request.text("year"));
                row.addProperty("month", month);
                row.addProperty("totalPeople", String.valueOf(people.size()));
                JsonArray array = new JsonArray();
                people.forEach(array::add);
                row.add("list", array);
                months.add(row);
            });
            return list(months);
        });

        // My invitation rewards.
        server.onAccount("invitationReward", (request, account) -> list(of(invitationRewards, account.phone)));

        // REWARD_CLAIM_URL: receives the rewards by rewardID; their points go to the account.
        server.onAccount("rewardClaim", (request, account) -> {
            Set<String> ids = new HashSet<>();
            JsonElement asked = request.json.get("rewardID");
            if (asked != null && asked.isJsonArray()) {
                asked.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
            }
            int points = 0;
            for (JsonObject reward : of(invitationRewards, account.phone)) {
                if (ids.contains(reward.get("rewardID").getAsString()) && reward.get("hasReceived").getAsString().equals("0")) {
                    reward.addProperty("hasReceived", "1");
                    points += reward.get("rewardPoint").getAsInt();
                }
            }
            if (points == 0) {
                return StandInServer.Reply.refused("Notice", "There is no reward to receive.");
            }
            earn(account, "Invitation reward", points);
            return StandInServer.Reply.status(1, "Received", points + " points received.", null);
        });

        // The inviter behind a friend's code, before the member confirms it.
        server.onAccount("invitationCode", (request, account) -> {
            State.Account inviter = inviterByCode(account, request.text("salesCode"));
            if (inviter == null) {
                return StandInServer.Reply.refused("Invitation code", "This invitation code does not exist.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("userName", displayName(inviter));
            data.addProperty("displayPhoto", "");
            return StandInServer.Reply.ok(data);
        });

        // INVITATION_ENDPOINT: the member confirms who invited them (once); the inviter gets a reward.
        server.onAccount("invitation", (request, account) -> {
            State.Account inviter = inviterByCode(account, request.text("invitedSalesCode"));
            if (inviter == null) {
                return StandInServer.Reply.refused("Invitation code", "This invitation code does not exist.");
            }
            if (inviterOf(account.phone) != null) {
                return StandInServer.Reply.refused("Invitation code", "You have already entered an invitation code.");
            }
            String today = LocalDate.now().format(DAY);
            JsonObject invitation = new JsonObject();
            invitation.addProperty("inviter", inviter.phone);
            invitation.addProperty("invitee", account.phone);
            invitation.addProperty("date", today);
            invitations.add(invitation);
            JsonObject reward = new JsonObject();
            reward.addProperty("rewardID", "I" + nextId++);
            reward.addProperty("rewardTitle", "Invited " + displayName(account));
            reward.addProperty("rewardDate", today);
            reward.addProperty("rewardPoint", String.valueOf(salesCodeRewardPoint));
            reward.addProperty("hasReceived", "0");
            of(invitationRewards, inviter.phone).add(0, reward);
            return StandInServer.Reply.ok(null);
        });
    }

    /* ---- points and leaderboard (M21, M22) ---- */

    /** Grants points that the member receives on the points screen (other rewards). */
    public void grant(String phone, String title, int points) {
        JsonObject reward = new JsonObject();
        reward.addProperty("rewardTitle", title);
        reward.addProperty("rewardPoint", String.valueOf(points));
        of(pendingPoints, State.stripZero(phone)).add(reward);
    }

    /** Adds (or with a negative number takes) points, and writes it in the history. */
    void earn(State.Account account, String title, int points) {
        account.points += points;
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("point", (points >= 0 ? "+" : "") + points);
        of(pointHistory, account.phone).add(0, entry);
    }

    /** The account's place among all accounts by points (1 first); equal points share a place. */
    public int rankOf(State.Account account) {
        int rank = 1;
        for (State.Account other : state.accounts.values()) {
            if (!other.deleted && other.points > account.points) {
                rank++;
            }
        }
        return rank;
    }

    private void registerPoints() {
        // AUTH_DEFAULT_PATH: my points and those waiting to be received.
        server.onAccount("authDefault", (request, account) -> {
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(account.points));
            JsonArray array = new JsonArray();
            of(pendingPoints, account.phone).forEach(array::add);
            data.add("list", array);
            return StandInServer.Reply.ok(data);
        });

        // AUTH_FALLBACK_PATH: my points and their history.
        server.onAccount("authFallback", (request, account) -> {
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(account.points));
            JsonArray array = new JsonArray();
            of(pointHistory, account.phone).forEach(array::add);
            data.add("historyList", array);
            return StandInServer.Reply.ok(data);
        });

        // TOKEN_LANG_PATH: receives every waiting point.
        server.onAccount("tokenLangPath", (request, account) -> {
            List<JsonObject> waiting = of(pendingPoints, account.phone);
            if (waiting.isEmpty()) {
                return StandInServer.Reply.refused("Notice", "There are no points to receive.");
            }
            int total = 0;
            for (JsonObject reward : waiting) {
                int points = reward.get("rewardPoint").getAsInt();
                earn(account, reward.get("rewardTitle").getAsString(), points);
                total += points;
            }
            waiting.clear();
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(account.points));
            return StandInServer.Reply.status(1, "Received", total + " points received.", data);
        });

        // PLAIN_PATH: the leaderboard, the first 100 by points, and my place.
        server.onAccount("plain", (request, account) -> {
            List<State.Account> ranked = new ArrayList<>();
            for (State.Account other : state.accounts.values()) {
                if (!other.deleted) {
                    ranked.add(other);
                }
            }
            ranked.sort(Comparator.comparingInt((State.Account a) -> -a.points).thenComparing(a -> a.phone));
            JsonArray rankList = new JsonArray();
            int myRank = 0;
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i) == account) {
                    myRank = i + 1;
                }
                if (i < 100) {
                    JsonObject row = new JsonObject();
                    row.addProperty("name", displayName(ranked.get(i)));
                    row.addProperty("point", ranked.get(i).points);
                    row.addProperty("type", ranked.get(i) == account ? "SELF" : "OTHER");
                    rankList.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("myRank", String.valueOf(myRank));
            data.add("rankList", rankList);
            return StandInServer.Reply.ok(data);
        });
    }

    /* ---- coupons (M23, M24) ---- */

    private List<JsonObject> couponsOf(State.Account account) {
        return of(state.coupons, account.phone);
    }

    private static boolean expired(JsonObject coupon) {
        String date = coupon.has("availableDate") ? coupon.get("availableDate").getAsString() : "";
        return !date.isEmpty() && LocalDate.parse(date, DAY).isBefore(LocalDate.now());
    }

    private static JsonObject shown(JsonObject coupon) {
        JsonObject row = new JsonObject();
        row.addProperty("couponID", coupon.has("couponID") ? coupon.get("couponID").getAsString() : "");
        row.addProperty("name", coupon.has("name") ? coupon.get("name").getAsString() : "");
        row.addProperty("discount", coupon.has("discount") ? coupon.get("discount").getAsString() : "0");
        row.addProperty("availableDate", coupon.has("availableDate") ? coupon.get("availableDate").getAsString() : "");
        row.addProperty("isUsed", coupon.has("isUsed") ? coupon.get("isUsed").getAsString() : "0");
        return row;
    }

    private void registerCoupons() {
        // EXCHANGE_OPTION_1: my points, how many coupons I have, the advert.
        server.onAccount("couponHome", (request, account) -> {
            int usable = 0;
            for (JsonObject coupon : couponsOf(account)) {
                if (!expired(coupon) && !shown(coupon).get("isUsed").getAsString().equals("1")) {
                    usable++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("point", String.valueOf(account.points));
            data.addProperty("myNum", String.valueOf(usable));
            data.addProperty("advertiseImgUrl", "");
            return StandInServer.Reply.ok(data);
        });

        // EXCHANGE_OPTION_2: the coupons that points buy, valid until the date they would get now.
        server.onAccount("couponExchangeable", (request, account) -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : catalog) {
                JsonObject row = item.deepCopy();
                int days = row.remove("days").getAsInt();
                row.addProperty("availableDate", days == 0 ? "" : LocalDate.now().plusDays(days).format(DAY));
                items.add(row);
            }
            return list(items);
        });

        // EXCHANGE_OPTION_3: buys the coupon exchangeListID with points.
        server.onAccount("couponRedeem", (request, account) -> {
            JsonObject item = null;
            for (JsonObject each : catalog) {
                if (each.get("exchangeListID").getAsString().equals(request.text("exchangeListID"))) {
                    item = each;
                }
            }
            if (item == null) {
                return StandInServer.Reply.refused("Exchange", "This coupon can no longer be exchanged.");
            }
            int price = item.get("exchangePoint").getAsInt();
            if (account.points < price) {
                return StandInServer.Reply.refused("Exchange", "You do not have enough points.");
            }
            earn(account, "Exchanged " + item.get("name").getAsString(), -price);
            int days = item.get("days").getAsInt();
            JsonObject coupon = new JsonObject();
            coupon.addProperty("couponID", "C" + nextId++);
            coupon.addProperty("exchangeListID", item.get("exchangeListID").getAsString());
            coupon.addProperty("name", item.get("name").getAsString());
            coupon.addProperty("discount", item.get("discount").getAsString());
            coupon.addProperty("availableDate", days == 0 ? "" : LocalDate.now().plusDays(days).format(DAY));
            coupon.addProperty("isUsed", "0");
            couponsOf(account).add(0, coupon);
            return StandInServer.Reply.status(1, "Exchange", "The coupon is yours.", null);
        });

        // EXCHANGE_OPTION_4: my coupons, still valid and expired.
        server.onAccount("couponMine", (request, account) -> {
            JsonArray available = new JsonArray();
            JsonArray unavailable = new JsonArray();
            for (JsonObject coupon : couponsOf(account)) {
                (expired(coupon) ? unavailable : available).add(shown(coupon));
            }
            JsonObject data = new JsonObject();
            data.add("available", available);
            data.add("unavailable", unavailable);
            return StandInServer.Reply.ok(data);
        });
    }

    /* ---- mileage missions (M25) ---- */

    /** Marks a profile step done (BASIC_INFO, CELLPHONE_VERIFIED, ARC_VERIFIED). */
    public void stepDone(String phone, String step) {
        setOf(profileSteps, State.stripZero(phone)).add(step);
    }

    private int remittancesOf(State.Account account) {
        int count = 0;
        for (JsonObject remittance : state.remittances) {
            if (remittance.get("phone").getAsString().equals(account.phone)) {
                count++;
            }
        }
        return count;
    }

    private boolean stepIsDone(State.Account account, String step) {
        switch (step) {
            case "BASIC_INFO":
                return !account.firstName.isEmpty() && !account.lastName.isEmpty() || setOf(profileSteps, account.phone).contains(step);
            case "ARC_VERIFIED":
                return !account.resudeNum.isEmpty() || setOf(profileSteps, account.phone).contains(step);
            default:
                return setOf(profileSteps, account.phone).contains(step);
        }
    }

    /** The rows of MemberMileageAty: POINT (profile steps), REMIT and INVITE milestones. */
    private List<JsonObject> mileage(State.Account account) {
        List<JsonObject> rows = new ArrayList<>();
        for (String type : new String[]{"POINT", "REMIT", "INVITE"}) {
            int count = type.equals("REMIT") ? remittancesOf(account) : invitationsBy(account.phone).size();
            int size = type.equals("POINT") ? PROFILE_STEPS.length : MILESTONES.length;
            JsonArray missions = new JsonArray();
            int done = 0;
            int waiting = 0;
            for (int i = 0; i < size; i++) {
                boolean reached = type.equals("POINT") ? stepIsDone(account, PROFILE_STEPS[i]) : count >= MILESTONES[i];
                int points = type.equals("POINT") ? PROFILE_STEP_POINTS : MILESTONE_POINTS[i];
                boolean earned = setOf(missionsEarned, account.phone).contains(type + ":" + i);
                JsonObject mission = new JsonObject();
                mission.addProperty("name", type.equals("POINT") ? PROFILE_STEPS[i] : MILESTONES[i] + (type.equals("REMIT") ? " remittances" : " friends"));
                mission.addProperty("canGetPoint", points);
                mission.addProperty("iconStatus", !reached ? "NOT_YET" : earned ? "EARNED" : "UNEARNED");
                if (type.equals("POINT")) {
                    mission.addProperty("pointType", PROFILE_STEPS[i]);
                }
                missions.add(mission);
                done += reached ? 1 : 0;
                waiting += reached && !earned ? points : 0;
            }
            JsonObject row = new JsonObject();
            row.addProperty("titleType", type);
            row.addProperty("title", type.equals("POINT") ? "Complete your profile" : type.equals("REMIT") ? "Send money" : "Invite friends");
            row.addProperty("percent", String.valueOf(done * 100 / size));
            row.addProperty("hasReward", waiting > 0 ? "1" : "0");
            row.addProperty("rewardPoint", waiting);
            row.addProperty("timesWord", type.equals("POINT") ? "" : Math.min(count, MILESTONES[size - 1]) + " / " + MILESTONES[size - 1]);
            row.add("content", missions);
            rows.add(row);
        }
        return rows;
    }

    /** Whether the account has a mileage reward to receive. */
    public boolean hasMileageReward(State.Account account) {
        for (JsonObject row : mileage(account)) {
            if (row.get("hasReward").getAsString().equals("1")) {
                return true;
            }
        }
        return false;
    }

    private void registerMileage() {
        server.onAccount("mileage", (request, account) -> list(mileage(account)));

        // TITLE_TYPE_URL: receives the reward of every reached mission of the title type.
        server.onAccount("titleType", (request, account) -> {
            String type = request.text("titleType");
            int points = 0;
            for (JsonObject row : mileage(account)) {
                if (row.get("titleType").getAsString().equals(type)) {
                    JsonArray missions = row.getAsJsonArray("content");
                    for (int i = 0; i < missions.size(); i++) {
                        JsonObject mission = missions.get(i).getAsJsonObject();
                        if (mission.get("iconStatus").getAsString().equals("UNEARNED")) {
                            setOf(missionsEarned, account.phone).add(type + ":" + i);
                            points += mission.get("canGetPoint").getAsInt();
                        }
                    }
                    if (points > 0) {
                        earn(account, row.get("title").getAsString(), points);
                    }
                }
            }
            if (points == 0) {
                return StandInServer.Reply.refused("Notice", "There is no reward to receive.");
            }
            return StandInServer.Reply.status(1, "Received", points + " points received.", null);
        });
    }
}
