/*
 * Fetches the limit-free goods JSON from the app host and keeps its data object for callers. The
 * framework builds the request with initDownloadTask, passes the reply to parse, and reports to
 * the listener given at construction. After a successful parse, getDataJson returns the stored
 * object.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.util.Log;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;

import org.json.JSONObject;

public class LimitFreeGoodsLoader extends NetCallbackLoader {
    private JSONObject dataJson;
    private BaseCallBackLoader.LoaderListener mLoaderListener;

    /**
     * The listener is kept so that getLoaderListener can hand it back to the base loader, which
     * reports each finished load through it.
     */
    public LimitFreeGoodsLoader(Context context, BaseCallBackLoader.LoaderListener listener) {
        super(context);
        mLoaderListener = listener;
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        refreshBean.setContext(context.getApplicationContext());
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = new DownloadCheckTask();
        downloadTask.mIsSimple = true;
        // The host comes from app resources, so the same path works against whichever host is set
        // there.
        downloadTask.mUrl = App.string("app_host") + "/couponadmin/limitFreeGoods.json";
        downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadTask.cookieStatus = 2;

        // The universal parameters are added before appKey. Both go out with every request from
        // this loader.
        LoadUtils.addUniversalParam(App.mContext, downloadTask);
        downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return downloadTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String result, Object... objects) {
        // The raw reply is the fallback result. It is replaced on every path through the try
        // block.
        String message = result;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a status of exactly "ok" stores data. A missing status or a missing data key
            // throws, and the catch returns the exception text instead.
            if ("ok".equals(jsonObject.getString("status"))) {
                dataJson = jsonObject.getJSONObject("data");
                Log.i("ccc", "dataJson   "+dataJson.toString());
                message = "OK";
            } else {
                message = jsonObject.getString("message");
            }
        } catch (Exception e) {
            // Malformed JSON or a missing message key also ends here. Whatever dataJson held
            // before is left as it was.
            message = e.toString();
        }
        return message;
    }
    /**
     * Returns null until a reply with status "ok" has been parsed. After that it holds the most
     * recent successful data.
     */
    public JSONObject getDataJson() {
        return dataJson;
    }
}
