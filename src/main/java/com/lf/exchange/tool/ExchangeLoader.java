/*
 * Submits an order to the taoBaoOrderAdd endpoint and reads back a single number. The user id goes
 * in as a query parameter, while the app key and package name go in the post body. Cookies come
 * from the path given by AppPath, and onParseBean returns the response's value field as a Double.
 * One shared instance lives from getInstance until release clears it.
 */
package com.lf.exchange.tool;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import lf.com.exchangemodule.R;

import org.json.JSONObject;

public class ExchangeLoader extends BeanNetLoader {
    private static ExchangeLoader mExchangeLoader = null;

    public static ExchangeLoader getInstance(Context context) {
        if (mExchangeLoader == null) {
            mExchangeLoader = new ExchangeLoader(context);
        }
        return mExchangeLoader;
    }

    private Context mContext = null;

    public ExchangeLoader(Context context) {
        super(context, new Object());
        mContext = context;
        // Unlike the other loaders here, the refresh time is None rather than Activity.
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.None));
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask down = new DownloadCheckTask();
        down.mIsSimple = true;
        String url = LocalConsts.HOST + "/LafengOrderReturn/taoBaoOrderAdd.json";
        down.mUrl = url;

        down.addParams("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        // The post parameters travel in the request body, while the user id above goes with the
        // ordinary parameters.
        down.addPostParams("appKey", mContext.getString(R.string.app_key));
        down.addPostParams("packageName", mContext.getPackageName());
        down.cookiePath = AppPath.getCookiePath(mContext);
        down.cookieStatus = 2;
        LoadUtils.addUniversalParam(mContext, down);
        return down;
    }

    @Override
    public Double onParseBean(JSONObject jsonObject) {
        Double result = null;
        try {
            // org.json's getDouble also accepts a numeric string, so "12.5" gives 12.5; a missing
            // or non-numeric value is caught and null is returned.
            result = jsonObject.getDouble("value");
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference lets the next getInstance create a new loader with a fresh
        // context.
        mExchangeLoader = null;
        mContext = null;
    }

    private double value = 0;

}
