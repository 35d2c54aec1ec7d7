package com.lf.controler.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * The app's remote key/value configuration ("data" object of the config reply), loaded once per
 * process like ViewConfig. Read it with getConfig().getString/getInt and a default for keys the
 * server did not send; before the first reply it holds the last one cached, or nothing.
 */
public class Config extends JSONObjectTool {

    private static final String PREFS = "app_config";
    private static final String PATH = "/entrance/config.json";

    private static Config mConfig;
    private static boolean mLoaded;
    private static boolean mNeedRefresh;

    private final Context mContext;

    public Config(Context context) {
        super(new JSONObject());
        mContext = context;
    }

    /**
     * Loads the configuration if this process has none yet, or again after setNeedRefresh().
     */
    public void configLoad() {
        if (!mLoaded) {
            mLoaded = true;
            new ConfigLoader(mContext).loadWithParams(null);
        } else if (mNeedRefresh) {
            mNeedRefresh = false;
            new ConfigLoader(mContext).loadWithParams(null);
        }
    }

    public static void setNeedRefresh() {
        mNeedRefresh = true;
    }

    /**
     * @return the shared configuration, never null
     */
    public static synchronized Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config(App.mContext);
            mConfig.restore();
        }
        return mConfig;
    }

    /**
     * Takes the last cached reply, if any.
     */
    private void restore() {
        if (mContext == null) {
            return;
        }
        try {
            SharedPreferences sp = mContext.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
            String data = sp.getString("data", "");
            if (!TextUtils.isEmpty(data)) {
                mJsonObject = new JSONObject(data);
            }
        } catch (Exception e) {
            // a broken cache leaves the configuration empty
        }
    }

    private static class ConfigLoader extends NetLoader {

        ConfigLoader(Context context) {
            super(context);
        }

        @Override
        public String parse(String value, Object... args) {
            try {
                JSONObject reply = new JSONObject(value);
                if (!"ok".equals(reply.optString("status"))) {
                    // the caller keeps its defaults; load again on the next start
                    mLoaded = false;
                    return reply.optString("message", "config: " + reply.optString("status"));
                }
                JSONObject data = reply.getJSONObject("data");
                getConfig().mJsonObject = data;
                getContext().getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit()
                        .putString("data", data.toString()).commit();
                return "OK";
            } catch (Exception e) {
                mLoaded = false;
                return e.toString();
            }
        }

        @Override
        public void loadOnErr(int errorCode) {
            mLoaded = false;
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            String host = getContext().getString(R.string.app_host);
            if (host.endsWith(File.separator)) {
                host = host.substring(0, host.length() - 1);
            }
            task.mUrl = host + PATH;
            LoadUtils.addUniversalParam(getContext(), task);
            task.addParams("appKey", getContext().getString(R.string.app_key));
            return task;
        }
    }
}
