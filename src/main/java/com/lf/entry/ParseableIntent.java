/*
 * Builds an Intent from a JSON description, in this order: package and class name the target
 * component, then the action, the data URI with its MIME type, each category, and each extra as a
 * String key/value pair. A class given without a package is resolved against the package of the
 * passed Context.
 */
package com.lf.entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lf.controler.tools.JSONObjectTool;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An Intent that can be written as JSON:
 * {"package", "class", "action", "data", "type", "category": [..], "extra": [{"key","value"}]}.
 * A class without a package is a class of this app.
 */
public class ParseableIntent extends Intent {

    public ParseableIntent() {
        super();
    }

    public ParseableIntent(Context context, String json) throws JSONException {
        super();
        JSONObjectTool jt = new JSONObjectTool(json);
        String pkg = jt.getString("package", null);
        // An empty or absent package leaves the Intent's package unset instead of setting an empty
        // one.
        if (!TextUtils.isEmpty(pkg)) {
            setPackage(pkg);
        }
        String cls = jt.getString("class", null);
        if (!TextUtils.isEmpty(cls)) {
            if (!TextUtils.isEmpty(pkg)) {
                setClassName(pkg, cls);
            } else {
                // The Context form of setClassName takes the package from the given Context.
                setClassName(context, cls);
            }
        }
        setAction(jt.getString("action", null));
        String data = jt.getString("data", null);
        // setData and setType each clear the other, so data and type are set together in one call.
        setDataAndType(data != null ? Uri.parse(data) : null, jt.getString("type", null));
        JSONArray categories = jt.getJSONArray("category", new JSONArray());
        for (int i = 0; i < categories.length(); i++) {
            addCategory(categories.getString(i));
        }
        JSONArray extras = jt.getJSONArray("extra", new JSONArray());
        for (int i = 0; i < extras.length(); i++) {
            JSONObjectTool extra = new JSONObjectTool(extras.getJSONObject(i));
            // Every extra is stored as a String, whatever the JSON value looked like.
            putExtra(extra.getString("key"), extra.getString("value"));
        }
    }
}
