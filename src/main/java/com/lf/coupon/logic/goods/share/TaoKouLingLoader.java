/*
 * Requests a generated share code from the countersign endpoint and keeps the last one parsed. A
 * lazily created shared instance builds the request with method=select and the app_key resource.
 * parse walks a nested JSON path down to the model string. getTKL returns that string until
 * clearData or a failed parse sets it back to null.
 */
package com.lf.coupon.logic.goods.share;

import android.content.Context;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

import org.json.JSONObject;

public class TaoKouLingLoader extends NetLoader {
    private Context mContext;
    private static TaoKouLingLoader mTaoKouLingLoader;

    private String tkl;

    /**
     * Built once on first use; later calls return the same loader whatever context they pass.
     */
    public static TaoKouLingLoader getInstance(Context context) {
        if (mTaoKouLingLoader == null) {
            mTaoKouLingLoader = new TaoKouLingLoader(context);
        }

        return mTaoKouLingLoader;
    }


    private TaoKouLingLoader(Context context) {
        super(context);
        // Only the application context is kept, and the refresh bean uses that same context.
        mContext = context.getApplicationContext();
        NetRefreshBean mRefreshTime;
        mRefreshTime = new NetRefreshBean(NetEnumRefreshTime.None);
        mRefreshTime.setContext(mContext);
        setRefreshTime(mRefreshTime);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;

        // The fixed method and appKey parameters are added first, and LoadUtils appends the shared
        // parameters last.
        task.mUrl= LocalConsts.HOST + "/taobao/countersign.json";
        task.addParams("method", "select");
        task.addParams("appKey", App.string("app_key"));
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(mContext, task);
        return task;
    }

    @Override
    public String parse(String s, Object... params) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // data holds a JSON document encoded as a string, so it is read with getString and
            // parsed a second time. The path is data, then tbk_tpwd_create_response, then data,
            // then model.
            String data = jsonObject.getString("data");
            JSONObject jsonObject1 = new JSONObject(data);
            JSONObject jsonObject2 = jsonObject1.getJSONObject("tbk_tpwd_create_response");
            JSONObject jsonObject3 = jsonObject2.getJSONObject("data");
            tkl = jsonObject3.getString("model");
            // Success returns OK. Any exception along the path is logged and falls through to
            // clear tkl and return null, so callers can detect failure by the null result.
            return "OK";
        } catch (Exception e) {
            Log.i("ccc", "淘口令Exception   " + e.toString());
        }
        tkl = null;
        return null;
    }


    public String getTKL() {
        return tkl;
    }

    public void clearData() {
        tkl = null;
    }
}
