/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1 with
 * its state in memory, speaking the app's protocol. A call is a POST of a JSON body (or a
 * multipart form whose fields make the JSON object, or a GET with the JSON in "data") to
 * /api/<name>; the reply is {"status", "alertTitle", "alertMsg", "data"}: status 1 done, 0 refused
 * with the alert shown to the user. Each area of calls registers its handlers (AccountCalls, …).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One call of the protocol. */
    public interface Handler {
        Reply handle(Request request);
    }

    /**
     * What the app sent: the JSON object, the files of a multipart form by field name, and the
     * address it came from.
     */
    public static class Request {
        public final String path;
        public final JsonObject json;
        public final Map<String, byte[]> files;
        public final String address;

        Request(String path, JsonObject json, Map<String, byte[]> files, String address) {
            this.path = path;
            this.json = json;
            this.files = files;
            this.address = address;
        }

        /** The field as text, "" when absent or null. */
        public String text(String key) {
            return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
        }
    }

    public static class Reply {
        final int status;
        final String title;
        final String message;
        final JsonElement data;
        /** Fields beside status and data, where a screen reads one there. */
        private final JsonObject fields = new JsonObject();
        /** A page or an image instead of the JSON reply: its content type and bytes, or null. */
        String type;
        byte[] body;

        private Reply(int status, String title, String message, JsonElement data) {
            this.status = status;
            this.title = title;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(JsonObject data) {
            return new Reply(1, "", "", data == null ? new JsonObject() : data);
        }

        public static Reply refused(String title, String message) {
            return new Reply(0, title, message, new JsonObject());
        }

        /** A done reply whose data is a list. */
        public static Reply list(JsonArray data) {
            return new Reply(1, "", "", data);
        }

        /** A page that a WebView of the app loads. */
        public static Reply page(String html) {
            Reply reply = new Reply(1, "", "", new JsonObject());
            reply.type = "text/html; charset=utf-8";
            reply.body = html.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        /** A plain placeholder image (PNG), where a reply names a picture. */
        public static Reply image() {
            Reply reply = new Reply(1, "", "", new JsonObject());
            reply.type = "image/png";
            reply.body = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAAAgCAIAAAAt/+nTAAAANElEQVR42u3PMQ0AAAwDoPpXV0nVsHMJOCB9LgICAgICAgICAgICAgICAgICAgICAgICVwPhK4EeGA3ntAAAAABJRU5ErkJggg==");
            return reply;
        }

        /** Adds a field beside status and data. */
        public Reply with(String key, JsonElement value) {
            fields.add(key, value);
            return this;
        }

        /** A status other than 0 and 1, where a screen has a branch for it. */
        public static Reply status(int status, String title, String message, JsonObject data) {
            return new Reply(status, title, message, data == null ? new JsonObject() : data);
        }

        String toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("status", status);
            json.addProperty("alertTitle", title);
            json.addProperty("alertMsg", message);
            json.add("data", data);
            fields.entrySet().forEach(field -> json.add(field.getKey(), field.getValue()));
            return json.toString();
        }
    }

    private static StandInServer running;

    public final State state = new State();
    public final HomeCalls home = new HomeCalls(this);
    public final RemitCalls remit = new RemitCalls(this);
    public final PayeeCalls payee = new PayeeCalls(this);
    public final MemberCalls member = new MemberCalls(this);
    public final CommunityCalls community = new CommunityCalls(this);
    public final WalletCalls wallet = new WalletCalls(this);
    public final VisionCalls vision = new VisionCalls(this);
    public final RegisterCalls register = new RegisterCalls(this);
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        AccountCalls.register(this);
        home.register();
        remit.register();
        payee.register();
        member.register();
        community.register();
        wallet.register();
        vision.register();
        register.register();
    }

    /**
     * The server of this JVM, started on the port of the setting "eui.server" (the app's) on first
     * use.
     */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            URI uri = URI.create(System.getProperty("eui.server", "http://127.0.0.1:8089/"));
            running = new StandInServer(uri.getPort());
            running.http.start();
        }
        return running;
    }

    public void on(String name, Handler handler) {
        handlers.put("/api/" + name, handler);
    }

    /** A call of a logged-in account. */
    public interface AccountHandler {
        Reply handle(Request request, State.Account account);
    }

    /** A call that needs a logged-in account: an unknown token is refused. */
    public void onAccount(String name, AccountHandler handler) {
        on(name, request -> {
            State.Account account = state.byToken(request.text("token"));
            if (account == null || account.deleted) {
                return Reply.refused("Notice", "Please log in again.");
            }
            return handler.handle(request, account);
        });
    }

    /** The handler registered for the call, or null: for a call that two areas answer by type. */
    Handler handler(String name) {
        return handlers.get("/api/" + name);
    }

    /**
     * A call outside /api/ (a page, or another server's path that a setting points here); a path
     * ending in "/" also answers the paths under it that have no handler of their own, and a
     * handler answering null leaves the path unknown.
     */
    public void onPath(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = readAll(in);
        }
        Handler handler = handlers.get(path);
        for (String under = path; handler == null && under.lastIndexOf('/') > 0; ) {
            under = under.substring(0, under.lastIndexOf('/'));
            handler = handlers.get(under + "/");
        }
        Reply reply = null;
        if (handler != null) {
            Map<String, byte[]> files = new HashMap<>();
            JsonObject json = parse(exchange, body, files);
            synchronized (state) {
                reply = handler.handle(new Request(path, json, files, exchange.getRemoteAddress().getAddress().getHostAddress()));
            }
        }
        if (reply == null) {
            answer(exchange, 404, "{\"status\":0,\"alertTitle\":\"\",\"alertMsg\":\"Unknown call " + path + "\",\"data\":{}}");
        } else if (reply.body != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            send(exchange, 200, reply.body);
        } else {
            answer(exchange, 200, reply.toJson());
        }
    }

    private static JsonObject parse(HttpExchange exchange, byte[] body, Map<String, byte[]> files) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getRawQuery();
        if (type != null && type.startsWith("multipart/form-data")) {
            return Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), files);
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isEmpty() && query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("data=")) {
                    text = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        // Each call on its own connection: a kept-alive one that the server drops can lose a reply.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone, with the demo account of State.seedDemo, until stopped. */
    public static void main(String[] args) throws Exception {
        start().state.seedDemo();
        System.out.println("stand-in server on " + System.getProperty("eui.server", "http://127.0.0.1:8089/"));
        Thread.currentThread().join();
    }
}
