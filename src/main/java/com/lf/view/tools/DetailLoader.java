/*
 * Loads one detail record over the network and caches it by key. load turns a URI's query
 * parameters into request parameters for NetLoader's loadWithParams. parse reads the JSON reply
 * and, when status is "ok", converts "data" into a bean with Gson. It stores the bean in mDatas
 * under the value of the main-key parameter, "id" by default. getData then reads that cache, so it
 * returns null until a matching parse has succeeded.
 */
package com.lf.view.tools;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.NetLoader;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public abstract class DetailLoader<T> extends NetLoader {

    Gson gson;
    public HashMap<String, T> mDatas = new HashMap<String, T>();

    public DetailLoader(Context context) {
        super(context);


        gson = new Gson();
    }

    /**
     * Every query parameter becomes a text parameter, and no byte parameters are sent: for
     * ?id=7&lang=en the request gets {id=7, lang=en}.
     */
    public void load(Uri uri) {

        HashMap<String, String> textParams = new HashMap<String, String>();
        Set<String> keys = uri.getQueryParameterNames();
        if (keys.size() > 0) {
            for (String key : keys)
                textParams.put(key, uri.getQueryParameter(key));
        }

        HashMap<String, String> bytesParams = new HashMap<String, String>();

        loadWithParams(textParams, bytesParams);
    }


    /**
     * Returns "OK" on success, the server's "message" on any other status, or the exception text
     * if the JSON or the cast fails; parse expects args[0] to be the request parameter map.
     */
    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject root = new JSONObject(result);
            String status = root.getString("status");
            if ("ok".equals(status)) {
                HashMap<String, String> params = (HashMap<String, String>) args[0];
                JSONObject data = root.getJSONObject("data");
                T bean = onParseBean(data);
                // A later reply for the same key value replaces the earlier bean.
                mDatas.put(params.get(getMainKey()), bean);
                return "OK";
            } else {
                return root.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    /**
     * Works only when getClass() directly extends DetailLoader with a concrete type argument, such
     * as DetailLoader<Foo>; otherwise the exception is swallowed and null is cached.
     */
    public T onParseBean(JSONObject data) {
        try {
            // Bean class is taken from the subclass's type argument
            Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return gson.fromJson(data.toString(), type);
        } catch (Exception e) {
        }
        return null;
    }

    public String getMainKey() {
        return "id";
    }

    public T getData(String id) {
        return mDatas.get(id);
    }

    public T getData(Uri uri) {
        String id = uri.getQueryParameter(getMainKey());


        return getData(id);
    }
}
