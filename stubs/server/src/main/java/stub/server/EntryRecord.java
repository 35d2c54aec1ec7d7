// Stand-in backend: one server-driven entry (splash, banner, grid item...) as /entrance/entry.json writes it.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * id, text, image (a URL), intent (a JSON object in the ParseableIntent form: package, class,
 * action, data, type, category[], extra[{key,value}]) and filter (filter key to the String its
 * filter's doFilter receives: "day" a number of days, "saleTime" a JSON array text).
 */
public final class EntryRecord {

    public final String id;
    public final String text;
    public final String image;
    public final JsonObject intent = new JsonObject();
    public final Map<String, String> filter = new LinkedHashMap<>();

    public EntryRecord(String id, String text, String image) {
        this.id = id;
        this.text = text;
        this.image = image;
    }

    /** Opens an activity of the app by class name. */
    public EntryRecord activity(String className) {
        intent.addProperty("class", className);
        return this;
    }

    public EntryRecord extra(String key, String value) {
        if (!intent.has("extra")) {
            intent.add("extra", new JsonArray());
        }
        JsonObject e = new JsonObject();
        e.addProperty("key", key);
        e.addProperty("value", value);
        intent.getAsJsonArray("extra").add(e);
        return this;
    }

    public EntryRecord filter(String key, String value) {
        filter.put(key, value);
        return this;
    }
}
