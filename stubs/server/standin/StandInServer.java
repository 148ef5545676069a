/*
 * Stand-in for the document and quality server the app talks to (its WebApi), which can't be had
 * here. A plain JDK HTTP server on 127.0.0.1 that does the real work from the data file beside it
 * (data.json): it decrypts logins, checks users and tokens, serves the menu and the screens, and
 * keeps the records the app saves. Start it with main() or start(port).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {
    /** The key literal the app hands to its key derivation (SessionManager.encrypt). */
    static final String KEY_LITERAL = "anBWMytLQk5iX1NBbjQ2NQ==";
    static final Path DATA = Paths.get("stubs/server/standin/data.json");

    public final JsonObject data;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> pendingCodes = new ConcurrentHashMap<>();
    private final ScreenEngine screens;
    private HttpServer http;
    private String base;

    static final class Session {
        final String user;
        final String realUser;

        Session(String user, String realUser) {
            this.user = user;
            this.realUser = realUser;
        }
    }

    public StandInServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(DATA, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        screens = new ScreenEngine(this);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("standin.port", "8080"));
        new StandInServer().start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    /** The base address the server listens on, once started. */
    public String base() {
        return base;
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free one. Returns the base address. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The code sent for the last login that needs one, as if it had gone out by SMS or e-mail. */
    public String lastSentCode(String user) {
        return pendingCodes.get(user);
    }

    public JsonArray records(String store) {
        JsonObject records = data.getAsJsonObject("records");
        if (!records.has(store)) {
            records.add(store, new JsonArray());
        }
        return records.getAsJsonArray(store);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        String path = URLDecoder.decode(raw.replaceFirst("^/WebApi/api/", ""), StandardCharsets.UTF_8.name());
        String query = exchange.getRequestURI().getQuery();
        if (path.contains("?")) {
            // A service path that carries its own query arrives with the "?" encoded in the path.
            query = path.substring(path.indexOf('?') + 1);
            path = path.substring(0, path.indexOf('?'));
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("QToken");
        if (path.startsWith("/Sts/") || path.startsWith("/Pages/")) {
            htmlPage(exchange, path, body);
            return;
        }
        JsonElement reply;
        int status = 200;
        try {
            switch (path) {
                case "System/Ping":
                    reply = new JsonPrimitive("Success");
                    break;
                case "BSAT/CheckService":
                    reply = ok(withBase(data.get("service")));
                    break;
                case "System/EncryptedLogin":
                    reply = login(decrypt(body));
                    break;
                case "System/CheckVerification":
                    reply = checkVerification(decrypt(body));
                    break;
                default:
                    Session session = token == null ? null : sessions.get(token);
                    if (session == null) {
                        reply = error(4, "Your session has ended.");
                    } else if (path.equals("Menu/GetMenu")) {
                        reply = ok(withBase(menu(user(session.user))));
                    } else if (path.equals("BSAT/ReturnRealUser")) {
                        reply = returnRealUser(token, session);
                    } else {
                        reply = screens.call(path, query, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body), token, session);
                    }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            status = 500;
            reply = error(5, String.valueOf(e.getMessage()));
        }
        if (reply.isJsonObject() && reply.getAsJsonObject().has("HttpStatus")) {
            status = reply.getAsJsonObject().remove("HttpStatus").getAsInt();
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The HTML pages: the external sign-in (STS) form and the page that answers it with the login
     * result in the element jsonResult, which the app reads through its JavaScript bridge, and the
     * plain pages that screens show in a web view.
     */
    private void htmlPage(HttpExchange exchange, String path, String body) throws IOException {
        String page;
        int status = 200;
        if (path.equals("/Sts/Login") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = queryMap(URLDecoder.decode(body, StandardCharsets.UTF_8.name()));
            JsonObject user = user(form.getOrDefault("UserName", ""));
            page = user != null && text(user, "Password").equals(form.get("Password"))
                    ? "<html><body><div id=\"jsonResult\">" + session(user, "") + "</div></body></html>"
                    : "<html><body><p>The user name or password is wrong.</p></body></html>";
        } else if (path.startsWith("/Pages/") && data.getAsJsonObject("pages").has(path.substring(7))) {
            page = page(data.getAsJsonObject("pages").getAsJsonObject(path.substring(7)));
        } else if (path.startsWith("/Pages/")) {
            status = 404;
            page = "<html><body><p>No page at " + path + ".</p></body></html>";
        } else if (path.equals("/Sts/Logout")) {
            page = "<html><body><p>You are signed out.</p></body></html>";
        } else {
            page = "<html><body><form method=\"post\" action=\"/Sts/Login\"><input name=\"UserName\"/>"
                    + "<input name=\"Password\" type=\"password\"/><button>Sign in</button></form></body></html>";
        }
        byte[] out = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * A page that screens show in a web view, from its entry in the data: its title, a link to each
     * of its documents (shown through the app's document bridge where the page has one) and a
     * button for each record of its asset store, which hands the asset's code to the map bridge.
     */
    private String page(JsonObject entry) {
        StringBuilder page = new StringBuilder("<html><body><h1>" + text(entry, "Title") + "</h1>");
        if (entry.has("Documents")) {
            for (Map.Entry<String, JsonElement> document : entry.getAsJsonObject("Documents").entrySet()) {
                page.append("<a href=\"").append(base).append("Pages/").append(document.getValue().getAsString())
                        .append("\" onclick=\"if (window.QdmsAndroid) { QdmsAndroid.showDocument(this.href); return false; }\">")
                        .append(document.getKey()).append("</a>");
            }
        }
        if (entry.has("Assets")) {
            for (JsonElement asset : records(text(entry, "Assets"))) {
                page.append("<button onclick=\"QdmsMap.selectAsset('").append(text(asset.getAsJsonObject(), "Code")).append("')\">")
                        .append(text(asset.getAsJsonObject(), "Name")).append("</button>");
            }
        }
        return page.append("</body></html>").toString();
    }

    /** A copy of the data with this server's base address where it says {base}. */
    private JsonElement withBase(JsonElement element) {
        return JsonParser.parseString(element.toString().replace("{base}", base));
    }

    static JsonObject ok(JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("HasError", false);
        reply.add("Result", result == null ? JsonNull.INSTANCE : result);
        return reply;
    }

    static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("HasError", true);
        reply.addProperty("ErrorCode", code);
        reply.addProperty("ErrorMessage", message);
        return reply;
    }

    /** The body is a JSON string of Base64 AES/CBC/PKCS5 bytes, zero IV, key = MD5 of the literal. */
    static JsonObject decrypt(String body) throws GeneralSecurityException {
        String b64 = JsonParser.parseString(body).getAsString();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY_LITERAL.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        String json = new String(cipher.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    JsonObject user(String name) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(name)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonObject login(JsonObject p) {
        JsonObject user = user(text(p, "UserId"));
        int authType = p.has("AuthenticationType") ? p.get("AuthenticationType").getAsInt() : 0;
        // A Google login brings an ID token this stand-in cannot check: the account's e-mail is the user.
        if (user == null || (authType != 1 && !text(user, "Password").equals(text(p, "Password")))) {
            return error(1, "The user name or password is wrong.");
        }
        JsonObject result = new JsonObject();
        int verification = user.has("VerificationType") ? user.get("VerificationType").getAsInt() : 0;
        if (verification != 0) {
            String uuid = UUID.randomUUID().toString();
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            pendingCodes.put(text(user, "UserName"), code);
            pendingCodes.put(uuid, code);
            System.out.println("Stand-in server: verification code for " + text(user, "UserName") + " is " + code);
            result.addProperty("Token", "");
            result.addProperty("UUID", uuid);
            result.addProperty("UserName", text(user, "UserName"));
            return ok(result);
        }
        return ok(session(user, ""));
    }

    JsonObject session(JsonObject user, String realUser) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(text(user, "UserName"), realUser));
        JsonObject result = new JsonObject();
        result.addProperty("Token", token);
        result.addProperty("Version", "1");
        result.addProperty("UserName", text(user, "UserName"));
        result.addProperty("FullName", text(user, "FullName"));
        result.addProperty("RealUser", realUser);
        return result;
    }

    /** The menu rows the user may see: all of them, or the ids the user's record lists. */
    private JsonArray menu(JsonObject user) {
        if (!user.has("Menu")) {
            return data.getAsJsonArray("menu");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray("menu")) {
            if (user.getAsJsonArray("Menu").contains(row.getAsJsonObject().get("Id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private JsonObject checkVerification(JsonObject p) {
        String code = pendingCodes.get(text(p, "UUID"));
        JsonObject user = user(text(p, "UserName"));
        if (code == null || user == null || !code.equals(text(p, "VerificationCode"))) {
            return error(1, "The verification code is wrong.");
        }
        pendingCodes.remove(text(p, "UUID"));
        return ok(session(user, ""));
    }

    private JsonObject returnRealUser(String token, Session session) {
        if (session.realUser.isEmpty()) {
            return error(1, "This session is not delegated.");
        }
        sessions.remove(token);
        return ok(session(user(session.realUser), ""));
    }

    static Map<String, String> queryMap(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }
}
