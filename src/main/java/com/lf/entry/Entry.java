package com.lf.entry;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One server-driven entry (a banner, grid cell, splash or popup): an image, a text, the intent it
 * opens (ParseableIntent JSON) and the filters that decide when it shows ({filter key: value}).
 */
public class Entry {

    private final String mId;
    private final String mImage;
    private final String mText;
    private final String mIntent;
    private final Map<String, String> mFilters;

    public Entry(JSONObject json) {
        mId = json.optString("id", "");
        mImage = json.optString("image", "");
        mText = json.optString("text", "");
        Object intent = json.opt("intent");
        mIntent = intent == null || intent == JSONObject.NULL ? null : intent.toString();
        LinkedHashMap<String, String> filters = new LinkedHashMap<>();
        JSONObject filter = json.optJSONObject("filter");
        if (filter != null) {
            Iterator<String> keys = filter.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // arrays and objects are handed on as their JSON text
                filters.put(key, String.valueOf(filter.opt(key)));
            }
        }
        mFilters = Collections.unmodifiableMap(filters);
    }

    public String getId() {
        return mId;
    }

    public String getImage() {
        return mImage;
    }

    public String getText() {
        return mText;
    }

    /**
     * @return the ParseableIntent JSON this entry opens, or null
     */
    public String getIntent() {
        return mIntent;
    }

    public Map<String, String> getFilters() {
        return mFilters;
    }
}
