package com.lf.controler.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values of a JSON object without throwing: a missing or unreadable key gives the caller's
 * default.
 */
public class JSONObjectTool {

    protected JSONObject mJsonObject;

    public JSONObjectTool(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JSONObjectTool(JSONObject jsonObject) {
        mJsonObject = jsonObject != null ? jsonObject : new JSONObject();
    }

    /**
     * @return the value, or null when the key is absent
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        JSONObject object = mJsonObject;
        if (object == null || !object.has(key) || object.isNull(key)) {
            return defaultValue;
        }
        return object.optString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        JSONObject object = mJsonObject;
        if (object == null || !object.has(key)) {
            return defaultValue;
        }
        try {
            return object.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public JSONArray getJSONArray(String key, JSONArray defaultValue) {
        JSONObject object = mJsonObject;
        if (object == null) {
            return defaultValue;
        }
        JSONArray array = object.optJSONArray(key);
        return array != null ? array : defaultValue;
    }

    @Override
    public String toString() {
        return mJsonObject.toString();
    }
}
