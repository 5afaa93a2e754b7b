// Stand-in for the platform server that the SDK talks to (sign-in, billing, content, update,
// statistics): answers JSON {code, message, data} on loopback, computed from each request and the
// data file platform.json beside it. Billing answers unpaid unless a test calls setPaying(true).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();
    private volatile boolean paying;

    public PlatformServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/platform.json")), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Only a test's own call makes billing answer paid. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    /** The parameters of the last request to a path, such as "recharge" or "stats". */
    public Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        lastRequests.put(path, query);
        System.out.println("platform server: /" + path + " " + query);
        byte[] body;
        int status = 200;
        try {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            JSONObject answer = path.equals("package") ? null : answer(path, query, base);
            body = path.equals("package") ? packageBytes() : answer == null ? null : answer.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            status = 404;
            body = "not found".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> q, String base) throws JSONException {
        JSONObject account = null;
        for (JSONObject a : accounts.values()) {
            if (a.getString("uid").equals(q.get("uid"))) {
                account = a;
            }
        }
        boolean session = account != null && account.getString("state").equals(q.get("state"));
        switch (path) {
            case "config":
                JSONObject game = data.getJSONObject("games").optJSONObject(String.valueOf(q.get("game_key")));
                return game == null ? answer(1, "unknown game key", null) : answer(0, "ok", game);
            case "login":
                return login(q.get("name"), q.get("password"));
            case "validate":
                return session ? answer(0, "ok", account) : answer(1, "session expired", null);
            case "youbi":
                return account != null && account.getString("sign").equals(q.get("sign"))
                        ? answer(0, "ok", new JSONObject().put("balance", account.getString("balance")))
                        : answer(1, "bad sign", null);
            case "recharge":
                if (!session) {
                    return answer(1, "not signed in", null);
                }
                JSONObject order = new JSONObject(q);
                // No payment is processed here: the order in the answer is only the request's own
                // parameters echoed back, carrying code 31 while billing is unpaid.
                return paying ? answer(0, "paid", order) : answer(31, "unpaid", order);
            case "index":
                return answer(0, "ok", data.getJSONObject("index"));
            case "message":
                return answer(0, "ok", new JSONObject().put("unread", session && account.getBoolean("unread"))
                        .put("title", "Welcome"));
            case "sign":
                if (!session) {
                    return answer(1, "not signed in", null);
                }
                if ("message".equals(q.get("path"))) {
                    account.put("unread", false);
                }
                return answer(0, "ok", new JSONObject()
                        .put("url", base + q.get("path") + "?uid=" + q.get("uid") + "&sign=" + md5((q.get("path") + q.get("state")).getBytes()))
                        .put("error_url", base + "error"));
            case "update":
                JSONObject latest = new JSONObject(data.getJSONObject("latest").toString());
                if (latest.getInt("version_code") <= Integer.parseInt(q.get("version_code"))) {
                    return answer(0, "latest", new JSONObject().put("update", false));
                }
                // The update package is not a real installer but filler from packageBytes, so the
                // md5 and sizes reported here describe only that filler, and size and apk_size are
                // always equal.
                byte[] bytes = packageBytes();
                return answer(0, "update", latest.put("update", true).put("md5", md5(bytes))
                        .put("size", bytes.length).put("apk_size", bytes.length).put("url", base + "package"));
            case "phone/bind":
                if (!session || !String.valueOf(q.get("phone")).matches("1\\d{10}")) {
                    return answer(1, session ? "bad phone number" : "not signed in", null);
                }
                account.put("phone_bound", 1).put("phone", q.get("phone"));
                return answer(0, "bound", null);
            case "phone/state":
                return session ? answer(0, "ok", new JSONObject().put("bound", account.getInt("phone_bound")))
                        : answer(1, "not signed in", null);
            case "stats":
            // Statistics and pings are stored nowhere except lastRequests, and both always get
            // code 0 with no data.
            case "ping":
                return answer(0, "ok", null);
            default:
                return null;
        }
    }

    private JSONObject login(String name, String password) throws JSONException {
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return answer(1, "name and password are required", null);
        }
        JSONObject account = accounts.get(name);
        if (account == null) {
            JSONObject preset = data.getJSONObject("accounts").optJSONObject(name);
            String uid = String.valueOf(10000 + accounts.size());
            account = new JSONObject().put("uid", uid).put("suid", "s" + uid).put("name", name).put("nick", "")
                    .put("activated", true).put("vip_state", 0).put("avatar", "").put("unread", true)
                    .put("balance", data.getString("balance")).put("phone_bound", 0);
            for (Iterator<String> keys = preset == null ? null : preset.keys(); keys != null && keys.hasNext();) {
                String key = keys.next();
                account.put(key, preset.get(key));
            }
            accounts.put(name, account);
            passwords.put(name, password);
        } else if (!passwords.get(name).equals(password)) {
            return answer(1, "wrong password", null);
        }
        String state = UUID.randomUUID().toString();
        return answer(0, "ok", account.put("state", state).put("sign", md5(state.getBytes())));
    }

    /**
     * Builds the downloadable package by repeating the version_name bytes until size_bytes bytes
     * are filled; for example, version_name "1.2" with size_bytes 5 gives the bytes of "1.21.".
     */
    private byte[] packageBytes() throws JSONException {
        JSONObject latest = data.getJSONObject("latest");
        byte[] bytes = new byte[latest.getInt("size_bytes")];
        byte[] name = latest.getString("version_name").getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = name[i % name.length];
        }
        return bytes;
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
