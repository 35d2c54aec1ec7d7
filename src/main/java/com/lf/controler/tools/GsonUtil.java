/*
 * Static helpers that turn JSON text into Java objects through Gson, each call building its own
 * Gson instance. One method maps a whole object, one maps a JSON array onto an array class, and
 * one maps an array element by element onto a given class.
 */
package com.lf.controler.tools;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GsonUtil {

    public static <T> T getInstanceByJson(Class<T> tClass, String json) {
        Gson gson = new Gson();
        T t = gson.fromJson(json, tClass);
        return t;
    }

    public static <T> List<T> jsonToList(String json,
                                         Class<T[]> cls) {
        Gson gson = new Gson();
        T[] array = gson.fromJson(json, cls);
        // Arrays.asList gives a fixed-size list backed by the parsed array, so callers cannot add
        // or remove items.
        return Arrays.asList(array);
    }

    public static <T> ArrayList<T> jsonToArrayList(String json,
                                                   Class<T> cls) {
        Gson gson = new Gson();
        ArrayList<T> list = new ArrayList<T>();
        // The array is first read as generic JsonObject items and each item is converted with the
        // runtime class, since the type parameter T is erased and cannot be placed in a TypeToken.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = gson.fromJson(json, type);
        for (JsonObject jsonObject : jsonObjects) {
            list.add(new Gson().fromJson(jsonObject, cls));
        }
        return list;
    }

}
