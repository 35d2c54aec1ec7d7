/*
 * Sends one cash-out request to the server and turns its reply into a status string. add() puts
 * value, type, account and, when given, name into a request. initDownloadTask() builds that
 * request with the URL, the app key, method=add and the shared cookie file. parse() reads the
 * reply.
 */
package com.my.m.exchange;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Singleton loader of a cash-out application (shopExchange.json, method add) of the current user:
 * the amount in cents, the account type, the account and the account holder's name.
 */
public class ExchangeAddLoader extends NetLoader {
    private static ExchangeAddLoader mInstance;

    public static ExchangeAddLoader getInstance() {
        // Created on the first call and bound to App.mContext, whatever context the caller has.
        if (mInstance == null) {
            mInstance = new ExchangeAddLoader(App.mContext);
        }
        return mInstance;
    }

    public ExchangeAddLoader(Context context) {
        super(context);
    }

    /**
     * name may be null (account types without a holder name).
     */
    public void add(int value, int type, String account, String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("value", String.valueOf(value));
        params.put("type", String.valueOf(type));
        params.put("account", account);
        if (name != null) {
            params.put("name", name);
        }
        // The first map is passed empty; every field of the application goes in the second map.
        loadWithParams(new HashMap<String, String>(), params);
    }

    @Override
    public String parse(String source, Object... args) {
        try {
            JSONObject json = new JSONObject(source);
            // Only a reply whose status is ok yields the literal "OK". Any other status returns
            // the server's message, and an unparsable reply or a missing key returns the exception
            // text, so callers must compare with "OK" to detect success.
            if ("ok".equals(json.getString("status"))) {
                return "OK";
            }
            return json.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/shopExchange.json";
        LoadUtils.addPostUniversalParam(App.mContext, task);
        task.addPostParams("appKey", App.mContext.getString(R.string.app_key));
        task.addPostParams("method", "add");
        // This is the same cookie file that UserManager.logout deletes, so after a logout the
        // request carries no session until a new login writes one.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }
}
