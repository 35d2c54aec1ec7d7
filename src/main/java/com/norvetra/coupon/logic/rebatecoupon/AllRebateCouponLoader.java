/*
 * Loads the rebate coupon list from the app host and reports to the caller's listener. The
 * constructor disables timed refresh and passes the application context to the refresh bean.
 * initDownloadTask builds the request with the cookie file, the universal params and the app key.
 * parse turns the JSON reply into RebateCouponBean objects for getResult.
 */
package com.norvetra.coupon.logic.rebatecoupon;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.goods.RebateCouponBean;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads every new-user rebate coupon on offer (param type).
 */
public class AllRebateCouponLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private ArrayList<RebateCouponBean> mResult = new ArrayList<>();

    public AllRebateCouponLoader(Context context, BaseCallBackLoader.LoaderListener listener) {
        super(context);
        // Kept only so that getLoaderListener can hand it to the base loader.
        mLoaderListener = listener;
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        refreshBean.setContext(context.getApplicationContext());
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = new DownloadCheckTask();
        downloadTask.mIsSimple = true;
        // The URL is the app_host string plus the list path. Cookies are kept in a file named
        // cookie in the app's files dir.
        downloadTask.mUrl = App.string("app_host") + "/taobao/rebateCoupon/list";
        downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadTask.cookieStatus = 2;

        LoadUtils.addUniversalParam(App.mContext, downloadTask);
        downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return downloadTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    /**
     * "OK" when status is "ok"; otherwise the server's message or the exception text.
     */
    @Override
    public String parse(String result, Object... objects) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing status field makes getString throw, so the exception text is returned.
            if ("ok".equals(jsonObject.getString("status"))) {
                JSONArray data = jsonObject.getJSONArray("data");
                ArrayList<RebateCouponBean> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject j = data.getJSONObject(i);
                    // The limit lists arrive as JSON-array text, as in RebateCouponManager.
                    j.put("limit_list", TextUtils.isEmpty(j.optString("limit_list"))
                            ? new JSONArray() : new JSONArray(j.getString("limit_list")));
                    j.put("use_limit_list", TextUtils.isEmpty(j.optString("use_limit_list"))
                            ? new JSONArray() : new JSONArray(j.getString("use_limit_list")));
                    // Each item goes back to text and then through fastjson into the bean.
                    list.add(JSON.parseObject(j.toString(), RebateCouponBean.class));
                }
                // mResult is replaced only after every item has parsed, so a failure partway keeps
                // the previous result.
                mResult = list;
                return "OK";
            }
            // When the status is not "ok", the server's message is returned. If the message is
            // missing, the exception text is returned instead.
            return jsonObject.getString("message");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * The coupons of the last successful load; empty before.
     */
    public ArrayList<RebateCouponBean> getResult() {
        return mResult;
    }
}
