/*
 * Fetches the home-page layout configuration from the server through NetLoader and keeps it in
 * static fields shared by every instance. A successful parse stores the response's "data" array in
 * the "view_config" SharedPreferences, and a load error restores the fields from that cached copy.
 * configLoad starts a load only while nothing has been loaded yet or after setNeedRefresh has been
 * called. getHomeConfig hands out the entry whose "mark" is "home", falling back to an empty JSON
 * object.
 */
package com.lf.controler.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.base.R;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取/缓存首页框架数据
 */
public class ViewConfig extends NetLoader {

    /**
     * Null until parse or loadOnErr fills it, and that null is what makes configLoad fetch.
     */
    private static JSONArray mConfigs;
    /**
     * Set by setNeedRefresh and cleared by configLoad, so each request causes one extra load.
     */
    private static boolean mNeedRefresh;
    /**
     * 客户端显示项
     */
    public static final String MODULE_BANNER = "banner";
    public static final String MODULE_FREEBUY = "free_buy";

    public static final String MODULE_GRIDE = "gride";
    public static final String MODULE_IMAGE = "image";
    public static final String MODULE_NEWUSERCOUPON = "new_user_coupon";
    public static final String MODULE_ENTRYS = "entry";
    public static final String MODULE_ENTRYS_GRIDE_2 = "entry_gride_2";
    public static final String MODULE_ENTRYS_COLUMN_2 = "entry_column_2";
    public static final String MODULE_ENTRYS_GROUP_1 = "entry_group_1";
    public static final String MODULE_ENTRYS_GROUP_2 = "entry_group_2";
    public static final String MODULE_ENTRYS_MARGIN = "entry_margin";
    public static final String MODULE_LIMITBUY = "limit_buy";
    public static final String MODULE_REBATE_INFO = "module_rebate_info";

    /**
     * Used by getHomeConfig when no "home" entry has been loaded.
     */
    private static String dufaultHomeJson = "{}";

    public ViewConfig(Context context) {
        super(context);
    }

    @Override
    public String parse(String value, Object... args) {
        try {
            // Expects an object whose "data" value is a JSON array; getString returns that array
            // as text so it can be re-parsed and cached.
            JSONObject jsonObject = new JSONObject(value);
            String dataArray = jsonObject.getString("data");
            mConfigs = new JSONArray(dataArray);
            int len = mConfigs.length();
            for (int i = 0; i < len; i++) {
                jsonObject = mConfigs.getJSONObject(i);
                // Entries without "mark" are skipped; if several are marked "home", the last one
                // wins.
                if (jsonObject.has("mark") && jsonObject.getString("mark").equals("home")) {
                    mHomeJsonTool = new JSONObjectTool(jsonObject);
                }
            }

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("view_config", Activity.MODE_PRIVATE);
            // The raw array text is what loadOnErr re-parses, so both must use the same
            // preferences name and key.
            sharedPreferences.edit().putString("data", dataArray).commit();
            return "OK";
        } catch (Exception e) {
            // Failures are reported as the exception text instead of "OK", and nothing is cached.
            return e.toString();
        }

    }

    public void configLoad() {
        if (mConfigs == null) {
            // Only the first call loads; later calls do nothing unless a refresh was requested.
            loadWithParams(null);
        } else if (mNeedRefresh) {
            mNeedRefresh = false;
            loadWithParams(null);
        }
    }

    @Override
    public void loadOnErr(int errorCode) {
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(
                    "view_config", Activity.MODE_PRIVATE);
            String dataArray = sharedPreferences.getString("data", "");
            // The empty default means nothing was cached, leaving the static fields as they were.
            if (!TextUtils.isEmpty(dataArray)) {
                mConfigs = new JSONArray(dataArray);
                int len = mConfigs.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = mConfigs.getJSONObject(i);
                    if (jsonObject.has("mark")
                            && jsonObject.getString("mark").equals("home")) {
                        mHomeJsonTool = new JSONObjectTool(jsonObject);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private static JSONObjectTool mHomeJsonTool;

    public static void setNeedRefresh() {
        mNeedRefresh = true;
    }


    public static JSONObjectTool getHomeConfig() {
        try {
            // Built lazily once; it stays the empty default until a parse or cache restore
            // replaces it.
            if (mHomeJsonTool == null) {
                mHomeJsonTool = new JSONObjectTool(dufaultHomeJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mHomeJsonTool;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        String url_configPage = getContext().getString(R.string.app_host);

        // Either form of app_host yields exactly one separator before "entrance/decorate.json".
        if (url_configPage.endsWith(File.separator))
            downloadCheckTask.mUrl = url_configPage + "entrance/decorate.json";
        else
            downloadCheckTask.mUrl = url_configPage + "/entrance/decorate.json";

        LoadUtils.addUniversalParam(getContext(), downloadCheckTask);
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;
        // Sent on every request in addition to the universal parameters added above.
        downloadCheckTask.addParams("appKey", getContext().getString(R.string.app_key));
        downloadCheckTask.addParams("module_key", "app");
        downloadCheckTask.addParams("codeVersion", "1");
        return downloadCheckTask;
    }
}
