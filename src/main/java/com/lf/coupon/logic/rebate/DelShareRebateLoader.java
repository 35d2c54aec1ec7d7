/*
 * Deletes a shared-shop entry on the server and reports success as "OK", or "" otherwise. Unlike
 * the other loaders here, it builds its request itself rather than through RebateTaskUrl. It sends
 * method=del to the shopShare endpoint and uses the same cookie file path as the rebate requests.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DelShareRebateLoader extends NetLoader {

    private Context mContext;
    /**
     * Named like DelRebateLoader's field, but it holds only this class's instance, and release
     * resets it.
     */
    public static DelShareRebateLoader mDelRebateLoader;
    public static DelShareRebateLoader getInstance(Context context) {
        if(mDelRebateLoader == null) {
            mDelRebateLoader = new DelShareRebateLoader(context);
        }
        return mDelRebateLoader;
    }

    private DelShareRebateLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String parse(String download, Object... params) {
        // Same rule as DelRebateLoader: the result is "OK" only for a status of exactly "ok".
        // Anything else gives "", including text that is not JSON.
        String result = "";
        try {
            JSONObject root = new JSONObject(download);
            String status = root.getString("status");
            if ("ok".equals(status)) {
                result = "OK";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/shopShare.json";
        task.addParams("method", "del");
        LoadUtils.addUniversalParam(mContext, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mDelRebateLoader = null;
    }
}
