/*
 * Fetches one URL from the server and keeps it for later reads. A lazily created shared instance
 * uses the None refresh policy. initDownloadTask describes the request to the app host. parse
 * pulls the url field out of the response's data into a field that getUrl returns. getUrl returns
 * null until a parse has stored a value.
 */
package com.lf.coupon.logic.goods.share;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信公众号二维码
 */
public class SubscribeUrlLoader extends NetLoader {
    private Context mContext;
    private static SubscribeUrlLoader mShortUrlLoader;
    private String url;

    /**
     * Creates the loader on the first call and returns that same one afterwards, so the context
     * passed on any later call is ignored.
     */
    public static SubscribeUrlLoader getInstance(Context context) {
        if (mShortUrlLoader == null) {
            mShortUrlLoader = new SubscribeUrlLoader(context);
        }

        return mShortUrlLoader;
    }

    private SubscribeUrlLoader(Context context) {
        super(context);
        this.mContext = context;

        NetRefreshBean mRefreshTime;
        // The refresh bean gets the application context rather than the caller's context, which is
        // kept separately in mContext.
        mRefreshTime = new NetRefreshBean(NetEnumRefreshTime.None);
        mRefreshTime.setContext(context.getApplicationContext());
        setRefreshTime(mRefreshTime);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;

        // The address is the app_host string resource plus a fixed path. LoadUtils then appends
        // the shared parameters to this same task.
        task.mUrl = App.string("app_host") + "/projectadmin/subscribeQrCode.json";
        LoadUtils.addUniversalParam(mContext, task);

        // Cookies live in a file named cookie under the app's private files directory. The other
        // loaders in this package use the same path and cookieStatus value.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;

        return task;
    }

    @Override
    public String parse(String s, Object... params) {
        try {
            String resultState = "";
            JSONObject jsonObject = new JSONObject(s);
            // data may arrive as an object or as an array, and for an array only the first element
            // is used. For example, data [{url:a},{url:b}] yields a.
            Object o = jsonObject.get("data");
            JSONObject data = null;
            if (o instanceof JSONObject) {
                data = (JSONObject) o;
            } else if (o instanceof JSONArray) {
                data = (JSONObject) ((JSONArray) o).get(0);
            }
            // url is stored before status is checked. So a response whose status is not ok still
            // replaces what getUrl returns, even though parse then returns an empty string.
            url = data.getString("url");
            String status = jsonObject.getString("status");
            // Only the exact lowercase status ok maps to the result OK. Any other value leaves the
            // empty string.
            if ("ok".equals(status)) {
                resultState = "OK";
            }

            return resultState;

        } catch (Exception e) {
            // Any JSON or cast error clears the stored url and falls through to return the empty
            // string, the same result as a non-ok status.
            url = null;
            e.printStackTrace();
        }
        return "";
    }


    public String getUrl() {
        return url;
    }
}
