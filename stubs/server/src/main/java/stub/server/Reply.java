// Stand-in backend: one answer of an endpoint, mostly the app's {"status","data","message"} envelope.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The envelope the app's parsers read: {"status":"ok","data":...,"message":"..."} on success,
 * another status and a message on failure. {@link #put} adds a further top-level field (for
 * example "error", which ChangePhoneCallBackLoader reads on a failure).
 */
public final class Reply {

    final int code;
    final String contentType;
    private final JsonObject json;
    private final byte[] bytes;

    private Reply(int code, JsonObject json) {
        this.code = code;
        this.contentType = "application/json; charset=utf-8";
        this.json = json;
        this.bytes = null;
    }

    private Reply(int code, String contentType, byte[] bytes) {
        this.code = code;
        this.contentType = contentType;
        this.json = null;
        this.bytes = bytes;
    }

    /** status "ok" with data (any object Gson writes; null leaves data out). */
    public static Reply ok(Object data) {
        return ok(data, "");
    }

    public static Reply ok(Object data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        if (data != null) {
            o.add("data", StubServer.GSON.toJsonTree(data));
        }
        o.addProperty("message", message);
        return new Reply(200, o);
    }

    /** status "error" with the message the app shows. */
    public static Reply fail(String message) {
        return fail("error", message);
    }

    public static Reply fail(String status, String message) {
        return fail(200, status, message);
    }

    /** A failure with another HTTP code (e.g. 404 for an unknown path). */
    public static Reply fail(int code, String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    /** Any other body (images, pages). */
    public static Reply bytes(int code, String contentType, byte[] body) {
        return new Reply(code, contentType, body);
    }

    public static Reply text(int code, String contentType, String body) {
        return new Reply(code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a top-level field to a JSON reply. */
    public Reply put(String key, Object value) {
        JsonElement e = StubServer.GSON.toJsonTree(value);
        json.add(key, e);
        return this;
    }

    byte[] body() {
        return json != null ? StubServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8) : bytes;
    }

    String status() {
        return json != null && json.has("status") ? json.get("status").getAsString() : String.valueOf(code);
    }
}
