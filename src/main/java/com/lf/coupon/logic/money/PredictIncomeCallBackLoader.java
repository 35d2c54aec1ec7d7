/*
 * Loads four estimated income figures (today, seven days, thirty days and all time) and exposes
 * them through getters. Each instance is built directly with a listener, rather than shared, and
 * uses the None refresh policy. initDownloadTask addresses the effectincome path on the app_host
 * resource. parse stores the four numbers in fields, and its result string is OK on success or an
 * error text otherwise.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.AppPath;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预估收益数据加载器
 */
public class PredictIncomeCallBackLoader extends NetCallbackLoader {

    private Context mContext;
    private double mTodayIncome;
    private double mSevendayIncome;
    private double mThirtydayIncome;
    private double mAllIncome;

    /**
     * Returned by getLoaderListener; it holds whatever the constructor received, null included.
     */
    private BaseCallBackLoader.LoaderListener mLoaderListener = null;
    private String mobileUrl;

    public PredictIncomeCallBackLoader(Context context, BaseCallBackLoader.LoaderListener mLoaderListener) {
        super(context);
        this.mLoaderListener = mLoaderListener;
        mContext = context;
        NetRefreshBean mRefreshTime;
        mRefreshTime = new NetRefreshBean(NetEnumRefreshTime.None);
        mRefreshTime.setContext(context.getApplicationContext());
        setRefreshTime(mRefreshTime);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;

        task.mUrl = App.string("app_host") + "/taobao/income/effectincome";
        // The cookie path comes from AppPath instead of the files-directory path built inline in
        // the other loaders.
        task.cookiePath = AppPath.getCookiePath(mContext);
        task.cookieStatus = 2;
        task.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, task);
        return task;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String s, Object... params) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // Only status ok reads data. Otherwise the server message becomes the result, and the
            // four figures keep their earlier values.
            if ("ok".equals(jsonObject.getString("status"))) {
                // data may be an object or an array, and for an array only its first element is
                // read.
                Object o = jsonObject.get("data");
                JSONObject data = null;
                if (o instanceof JSONObject) {
                    data = (JSONObject) o;
                } else if (o instanceof JSONArray) {
                    data = (JSONObject) ((JSONArray) o).get(0);
                }
                // All four keys must be present and numeric. If a later key is missing, the fields
                // set before it already hold new values while the result is the exception text.
                // For example, a missing sevenday key updates only mTodayIncome.
                mTodayIncome = data.getDouble("today_effectincome");
                mSevendayIncome = data.getDouble("sevenday_effectincome");
                mThirtydayIncome = data.getDouble("thirtyday_effectincome");
                mAllIncome = data.getDouble("all_effectincome");
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            // Any exception, a missing status included, becomes the result through toString.
            // Callers must compare the result with OK to detect success.
            return e.toString();
        }
    }

    /**
     * All four getters return 0 before the first successful parse.
     */
    public double getmTodayIncome() {
        return mTodayIncome;
    }

    public double getmSevendayIncome() {
        return mSevendayIncome;
    }

    public double getmThirtydayIncome() {
        return mThirtydayIncome;
    }

    public double getmAllIncome() {
        return mAllIncome;
    }
}
