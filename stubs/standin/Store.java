// Stand-in for the shop backend's database: one in-memory JSON tree seeded from stubs/standin/store.json,
// shared by the REST stand-in and the chat stand-in. Lock on the store while reading or changing it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public JsonObject root;
    /** Uploaded files by the path returned to the app. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private int nextId = 5000;

    Store(Path file) throws Exception {
        try (Reader r = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonObject defaults = obj("goods_defaults");
        for (JsonElement g : arr("goods")) {
            merge(defaults.deepCopy(), g.getAsJsonObject());
        }
    }

    private static void merge(JsonObject base, JsonObject into) {
        for (Map.Entry<String, JsonElement> e : base.entrySet()) {
            if (!into.has(e.getKey())) into.add(e.getKey(), e.getValue());
        }
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    public JsonObject obj(String key) {
        JsonElement e = root.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public JsonArray arr(String key) {
        return root.getAsJsonArray(key);
    }

    public JsonObject user() { return obj("user"); }
    public JsonObject settings() { return obj("settings"); }
    /** The customer-service member of the app's user; null when removed (init then fails). */
    public JsonObject customer() { return obj("customer"); }
    public JsonObject version() { return obj("version"); }
    public JsonArray goodsList() { return arr("goods"); }
    public JsonArray members() { return arr("members"); }
    public JsonArray sessions() { return arr("sessions"); }
    public JsonArray messages() { return arr("messages"); }
    public JsonArray orders() { return arr("orders"); }
    public JsonArray orderNotices() { return arr("order_notices"); }
    public JsonArray memberCoupons() { return arr("member_coupons"); }

    public JsonObject goods(String id) { return find("goods", "id", id); }
    public JsonObject member(String id) { return find("members", "id", id); }
    public JsonObject session(String id) { return find("sessions", "id", id); }
    public JsonObject order(String id) { return find("orders", "id", id); }
    public JsonObject coupon(String id) { return find("coupons", "id", id); }

    /** Adds a goods item (missing fields from goods_defaults, a new id unless given); returns it. */
    public synchronized JsonObject addGoods(JsonObject g) {
        merge(obj("goods_defaults").deepCopy(), g);
        if (!g.has("id")) g.addProperty("id", newId());
        goodsList().add(g);
        return g;
    }

    /** "live", "queue" or "history". */
    public synchronized List<JsonObject> sessionsIn(String list) {
        return where("sessions", "list", list);
    }

    public synchronized List<JsonObject> messagesOf(String sessionId) {
        return where("messages", "session_id", sessionId);
    }

    /** The live (else queued) session of a visitor member, or null. */
    public synchronized JsonObject openSessionOf(String memberId) {
        JsonObject queued = null;
        for (JsonObject s : where("sessions", "member_id", memberId)) {
            if ("live".equals(str(s, "list"))) return s;
            if ("queue".equals(str(s, "list"))) queued = s;
        }
        return queued;
    }

    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : arr(key)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    public List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) {
            if (value == null || value.equals(str(e.getAsJsonObject(), field))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static String time(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochSeconds * 1000));
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
