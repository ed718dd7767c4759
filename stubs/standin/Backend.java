/* Stand-in for the app's own backend: utils/URLS on www.ledger-app.example (/v2/api/) and
   api.ledger-app.example (/api/), and network/ApiService on www.app-service.example (/v1/api/).
   Keeps users, plans, scan balances, messages and reports in memory for the life of the process.
   A user signs up on the free plan, and nothing here grants a paid one: no store purchase is verified. */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers each request by host and path prefix: message pages come back as escaped HTML, and every
 * other route must be a POST whose JSON or form body carries the key and secret set in the
 * standin.torrorelK and standin.torrorelS system properties. Routes then run under LOCK against
 * in-memory maps, and a Refusal becomes an error JSON with its own status, any RuntimeException
 * one with 400.
 */
public class Backend implements HttpHandler {
    static final String HOST_SERVICE = "www.app-service.example";
    static final String HOST_WEB = "www.ledger-app.example";
    static final String HOST_API = "api.ledger-app.example";
    /** The app that this backend's API signs users up for (the manifest package of the app). */
    static final String APP = "com.torrorel.android";
    /** The other app that shares the account system; this stand-in never signs users up for it. */
    static final String OTHER_APP = "com.torrorel.android.cloud";
    static final int FREE_PACKAGE = 1;
    static final String FREE_PACKAGE_NAME = "Free";
    /** Package ids from 7 up are the paid plans (7 trial, 8-9 pro, 10-11 business, 12-13 basic). */
    static final int FIRST_PAID_PACKAGE = 7;

    static final Object LOCK = new Object();
    static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final Map<Integer, Message> MESSAGES = new LinkedHashMap<>();
    private static int lastUserId;
    private static int lastMessageId;
    private static int lastReportId;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    static final class User {
        final int id;
        final String email;
        final String app;
        final boolean registered;
        final Date registeredAt = new Date();
        final String referralCode;
        String firstName;
        String lastName;
        String serverCode;
        String deviceToken;
        String appVersion;
        String osVersion;
        int packageId = FREE_PACKAGE;
        String packageName = FREE_PACKAGE_NAME;
        Date expiringDate;
        int scanBalance;
        final List<Integer> messages = new ArrayList<>();
        final JsonArray reports = new JsonArray();
        final JsonArray logs = new JsonArray();
        final JsonArray payments = new JsonArray();
        final JsonArray shares = new JsonArray();
        final JsonArray ocrReceipts = new JsonArray();
        final JsonArray referrals = new JsonArray();
        JsonArray currencies = new JsonArray();
        String mainCurrency;

        User(String email, String app, boolean registered) {
            this.id = ++lastUserId;
            this.email = email;
            this.app = app;
            this.registered = registered;
            this.referralCode = String.format(Locale.US, "REF%05d", id);
        }

        boolean isPaid() {
            return packageId >= FIRST_PAID_PACKAGE && expiringDate != null && expiringDate.after(new Date());
        }
    }

    static final class Message {
        final int id;
        final String text;
        final int actionType;
        final String actionDetail;

        Message(String text, int actionType, String actionDetail) {
            this.id = ++lastMessageId;
            this.text = text;
            this.actionType = actionType;
            this.actionDetail = actionDetail;
        }
    }

    /** A refusal: the HTTP status and the message the answer carries. */
    static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        String host = StandIns.hostOf(exchange);
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals(HOST_WEB) && path.startsWith("/web/messages/")) {
                page(exchange, path.substring("/web/messages/".length()));
                return;
            }
            String route;
            if (host.equals(HOST_WEB) && path.startsWith("/v2/api/")) {
                route = path.substring("/v2/api/".length());
            } else if (host.equals(HOST_SERVICE) && path.startsWith("/v1/api/")) {
                route = path.substring("/v1/api/".length());
            } else if (host.equals(HOST_API) && path.startsWith("/api/")) {
                route = path.substring("/api/".length());
            } else {
                throw new Refusal(404, "Not found");
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                throw new Refusal(405, "Method not allowed");
            }
            JsonObject body = parseBody(new String(DriveServer.readBody(exchange), StandardCharsets.UTF_8));
            checkKeys(body);
            synchronized (LOCK) {
                reply = host.equals(HOST_API) ? parser(route, body) : users(host, route, body);
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("message", refusal.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("message", "Bad request: " + e.getMessage());
        }
        send(exchange, code, "application/json; charset=UTF-8", GSON.toJson(reply));
    }

    /**
     * JSON bodies, form bodies, and JSON bodies with "&name=value" pairs appended after them (the
     * way network/MyServiceInterceptor adds the keys) all become one object.
     */
    static JsonObject parseBody(String text) {
        JsonObject body = new JsonObject();
        String rest = text.trim();
        if (rest.startsWith("{")) {
            int end = rest.lastIndexOf('}');
            body = new JsonParser().parse(rest.substring(0, end + 1)).getAsJsonObject();
            rest = rest.substring(end + 1);
        }
        for (Map.Entry<String, String> field : DriveServer.parseParams(rest).entrySet()) {
            body.addProperty(field.getKey(), field.getValue());
        }
        return body;
    }

    private static void checkKeys(JsonObject body) throws Refusal {
        String key = System.getProperty("standin.torrorelK");
        String secret = System.getProperty("standin.torrorelS");
        if (key == null || secret == null || !key.equals(text(body, "api_key")) || !secret.equals(text(body, "api_secret"))) {
            throw new Refusal(401, "Invalid api key or secret");
        }
    }

    private static JsonObject users(String host, String route, JsonObject body) throws Refusal {
        if (route.equals("users")) {
            return signUp(body);
        }
        if (route.startsWith("users/") && !route.startsWith("users/~/") && host.equals(HOST_WEB)) {
            JsonObject reply = ok("User found");
            reply.add("user", describe(known(route.substring("users/".length()))));
            return reply;
        }
        switch (host.equals(HOST_WEB) ? route : "v1:" + route) {
            case "users/~/scancount":
                return scanCount(body);
            case "users/~/messages": {
                JsonObject reply = ok("Messages");
                reply.add("messages", messagesOf(known(text(body, "user_id"))));
                return reply;
            }
            case "users/~/createreport":
                return createReport(body);
            case "users/~/currencies":
                return currencies(body);
            case "users/~/verifyreceipt": {
                User user = known(text(body, "user_id"));
                JsonObject reply = ok(user.isPaid() ? "Subscription active" : "No active subscription");
                reply.add("user", describe(user));
                return reply;
            }
            case "users/~/receipt":
                return ocrReceipt(body);
            case "users/~/referral":
                return referral(body);
            case "users/~/userlog":
            case "v1:users/~/userlog":
                return userLog(body);
            case "users/~/pay":
            case "v1:users/~/pay":
                return pay(body);
            case "v1:users/~/share":
                return share(body);
            default:
                throw new Refusal(404, "Not found");
        }
    }

    /** users: registers a new user on the free plan, or answers the one already known. */
    private static JsonObject signUp(JsonObject body) throws Refusal {
        JsonObject person = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : new JsonObject();
        String email = text(person, "user_id");
        if (email == null || !email.contains("@")) {
            throw new Refusal(400, "user.user_id must be the user's email");
        }
        User user = USERS.get(key(email));
        boolean isNew = user == null;
        if (isNew) {
            user = new User(email, APP, true);
            USERS.put(key(email), user);
        } else if (!user.app.equals(APP)) {
            throw new Refusal(409, "This account belongs to the other app");
        }
        if (text(person, "first_name") != null) user.firstName = text(person, "first_name");
        if (text(person, "last_name") != null) user.lastName = text(person, "last_name");
        if (text(person, "server_code") != null) user.serverCode = text(person, "server_code");
        if (text(body, "device_token") != null) user.deviceToken = text(body, "device_token");
        if (text(body, "app_ver") != null) user.appVersion = text(body, "app_ver");
        if (text(body, "os_ver") != null) user.osVersion = text(body, "os_ver");
        if (isNew) {
            post(user, "Welcome" + (user.firstName == null ? "" : ", " + user.firstName)
                    + "! Scan your first receipt to get started.", 0, "");
            post(user, "Invite your friends with your code " + user.referralCode + ".", 2, "referral_view");
        }
        JsonObject reply = ok(isNew ? "User created" : "User exists");
        reply.addProperty("is_new_user", isNew);
        reply.add("user", describe(user));
        return reply;
    }

    private static JsonObject scanCount(JsonObject body) throws Refusal {
        User user = known(text(body, "user_id"));
        int count = body.has("count") ? body.get("count").getAsInt() : -1;
        if (count < 0 || !body.has("add")) {
            throw new Refusal(400, "add and a count of 0 or more are needed");
        }
        // The balance never goes below zero.
        user.scanBalance = body.get("add").getAsBoolean() ? user.scanBalance + count : Math.max(0, user.scanBalance - count);
        JsonObject reply = ok("Scan balance updated");
        reply.addProperty("scan_balance", user.scanBalance);
        return reply;
    }

    /** users/~/createreport: stored under its user; only an active paid plan may ask for one. */
    private static JsonObject createReport(JsonObject body) throws Refusal {
        User user = known(text(body, "user_id"));
        if (!user.isPaid()) {
            throw new Refusal(403, user.packageId < FIRST_PAID_PACKAGE
                    ? "PDF reports need a paid plan" : "Your subscription has expired");
        }
        JsonObject filter = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : null;
        if (filter == null) {
            throw new Refusal(400, "filter is missing");
        }
        LocalDate from = day(filter, "from_date");
        LocalDate to = day(filter, "to_date");
        if (to.isBefore(from)) {
            throw new Refusal(400, "to_date is before from_date");
        }
        JsonObject report = new JsonObject();
        report.addProperty("report_id", ++lastReportId);
        report.addProperty("name", text(body, "name"));
        report.addProperty("filter_name", text(body, "filterName"));
        report.addProperty("date_field", text(filter, "date_field"));
        report.addProperty("from_date", from.toString());
        report.addProperty("to_date", to.toString());
        report.add("filter", filter.deepCopy());
        report.addProperty("created", iso(new Date()));
        user.reports.add(report);
        JsonObject reply = ok("The report " + text(body, "name") + " will be emailed to " + user.email);
        reply.addProperty("report_id", lastReportId);
        return reply;
    }

    private static JsonObject currencies(JsonObject body) throws Refusal {
        User user = known(text(body, "user_id"));
        JsonArray list = body.has("currencies") && body.get("currencies").isJsonArray() ? body.getAsJsonArray("currencies") : null;
        if (list == null) {
            throw new Refusal(400, "currencies is missing");
        }
        for (JsonElement item : list) {
            if (!item.isJsonObject() || text(item.getAsJsonObject(), "code") == null) {
                throw new Refusal(400, "every currency needs a code");
            }
        }
        user.currencies = list.deepCopy();
        user.mainCurrency = text(body, "default_currency_code");
        JsonObject reply = ok("Currencies saved");
        reply.addProperty("count", list.size());
        return reply;
    }

    private static JsonObject ocrReceipt(JsonObject body) throws Refusal {
        JsonObject receipt = body.has("receipt") && body.get("receipt").isJsonObject() ? body.getAsJsonObject("receipt") : null;
        if (receipt == null) {
            throw new Refusal(400, "receipt is missing");
        }
        known(text(receipt, "user_id")).ocrReceipts.add(receipt.deepCopy());
        return ok("Receipt saved");
    }

    private static JsonObject referral(JsonObject body) throws Refusal {
        String code = text(body, "referral_by");
        String invited = text(body, "referral_to");
        User referrer = null;
        for (User user : USERS.values()) {
            if (user.referralCode.equalsIgnoreCase(String.valueOf(code)) || user.email.equalsIgnoreCase(String.valueOf(code))) {
                referrer = user;
            }
        }
        if (referrer == null) {
            throw new Refusal(404, "Unknown referral code");
        }
        if (invited == null || invited.equalsIgnoreCase(referrer.email)) {
            throw new Refusal(400, "referral_to must be someone else");
        }
        referrer.referrals.add(invited);
        post(referrer, invited + " joined with your referral code.", 0, "");
        return ok("Referral saved");
    }

    private static JsonObject userLog(JsonObject body) throws Refusal {
        User user = known(text(body, "user_id"));
        JsonObject entry = body.deepCopy();
        entry.remove("api_key");
        entry.remove("api_secret");
        entry.addProperty("time", iso(new Date()));
        user.logs.add(entry);
        return ok("Log saved");
    }

    /** users/~/pay: recorded, but a store purchase cannot be verified here, so no plan is granted. */
    private static JsonObject pay(JsonObject body) throws Refusal {
        JsonObject payment = body.has("payment") && body.get("payment").isJsonObject() ? body.getAsJsonObject("payment") : null;
        if (payment == null) {
            throw new Refusal(400, "payment is missing");
        }
        known(text(payment, "user_id")).payments.add(payment.deepCopy());
        throw new Refusal(402, "The purchase could not be verified");
    }

    private static JsonObject share(JsonObject body) throws Refusal {
        User user = known(text(body, "shared_by"));
        JsonObject entry = new JsonObject();
        entry.addProperty("sn", text(body, "sn"));
        entry.addProperty("time", iso(new Date()));
        user.shares.add(entry);
        return ok("Shared");
    }

    /** receiptparser/ExtractReceiptDataForMobile: reads the OCR text it is sent into receiptData. */
    private static JsonObject parser(String route, JsonObject body) throws Refusal {
        if (!route.equals("receiptparser/ExtractReceiptDataForMobile")) {
            throw new Refusal(404, "Not found");
        }
        String ocr = text(body, "OcrResult");
        if (ocr == null) {
            throw new Refusal(400, "OcrResult is missing");
        }
        JsonObject data = ReceiptText.parse(ReceiptText.textOf(ocr));
        if (data == null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "fail");
            reply.addProperty("message", "No receipt found in the text");
            return reply;
        }
        JsonObject reply = ok("Receipt read");
        reply.addProperty("receiptData", GSON.toJson(data));
        return reply;
    }

    /** GET /web/messages/{id}: the page a message's content points at. */
    private static void page(HttpExchange exchange, String id) throws IOException {
        Message message;
        synchronized (LOCK) {
            message = id.matches("\\d{1,9}") ? MESSAGES.get(Integer.parseInt(id)) : null;
        }
        if (message == null) {
            send(exchange, 404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
            return;
        }
        String text = message.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        send(exchange, 200, "text/html; charset=UTF-8", "<html><body><p>" + text + "</p></body></html>");
    }

    // ---- helpers ----

    static void post(User user, String text, int actionType, String actionDetail) {
        Message message = new Message(text, actionType, actionDetail);
        MESSAGES.put(message.id, message);
        user.messages.add(message.id);
    }

    static JsonArray messagesOf(User user) {
        JsonArray list = new JsonArray();
        for (int id : user.messages) {
            Message message = MESSAGES.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("notification_id", message.id);
            item.addProperty("notification_content", "https://" + HOST_WEB + "/web/messages/" + message.id);
            item.addProperty("action_type", message.actionType);
            item.addProperty("action_detail", message.actionDetail);
            list.add(item);
        }
        return list;
    }

    static JsonObject describe(User user) {
        JsonObject record = new JsonObject();
        record.addProperty("id", user.id);
        record.addProperty("user_id", user.email);
        record.addProperty("first_name", user.firstName);
        record.addProperty("last_name", user.lastName);
        record.addProperty("app", user.app);
        record.addProperty("registered", user.registered);
        record.addProperty("status", 1);
        record.addProperty("date_registered", iso(user.registeredAt));
        record.addProperty("referral_code", user.referralCode);
        record.addProperty("package_id", user.packageId);
        record.addProperty("package_name", user.packageName);
        record.addProperty("subscription_expiring_date", user.expiringDate == null ? null : iso(user.expiringDate));
        record.addProperty("subscription_active", user.isPaid());
        // No store purchase is ever verified here, so there is no payment type, renewal or cancellation.
        record.add("payment_type", null);
        record.addProperty("auto_renew", false);
        record.add("subscription_cancel_date", null);
        record.addProperty("scan_balance", user.scanBalance);
        return record;
    }

    private static User known(String email) throws Refusal {
        User user = email == null ? null : USERS.get(key(email));
        if (user == null) {
            throw new Refusal(404, "User not found");
        }
        return user;
    }

    private static LocalDate day(JsonObject filter, String name) throws Refusal {
        try {
            return LocalDate.parse(String.valueOf(text(filter, name)));
        } catch (DateTimeParseException e) {
            throw new Refusal(400, name + " must be a yyyy-MM-dd date");
        }
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("message", message);
        return reply;
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
