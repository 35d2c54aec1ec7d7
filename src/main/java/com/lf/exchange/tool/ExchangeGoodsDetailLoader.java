/*
 * Loads a single goods detail record through the BeanNetLoader framework. initDownloadTask builds
 * a request to the getProductById endpoint carrying the user id, app key, the shared universal
 * parameters and the app's cookie file. onParseBean turns the response JSON into a
 * GoodsDetailBean. One shared instance lives from getInstance until release clears it, and the
 * constructor ties its refresh policy to the Activity setting.
 */
package com.lf.exchange.tool;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.exchange.bean.GoodsDetailBean;
import com.my.m.user.UserManager;

import java.io.File;

import lf.com.exchangemodule.R;

import org.json.JSONObject;

public class ExchangeGoodsDetailLoader extends BeanNetLoader {
    private GoodsDetailBean mGoodsDetailBean = null;

    private static ExchangeGoodsDetailLoader mExchangeGoodsLoader = null;

    /**
     * The first caller's context is kept for the life of the instance; later calls ignore the
     * context they pass.
     */
    public static ExchangeGoodsDetailLoader getInstance(Context context) {
        if (mExchangeGoodsLoader == null) {
            mExchangeGoodsLoader = new ExchangeGoodsDetailLoader(context);
        }
        return mExchangeGoodsLoader;
    }

    private Context mContext = null;
    public ExchangeGoodsDetailLoader(Context context) {
        super(context, new GoodsDetailBean());
        mContext = context;
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Activity));
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask down = new DownloadCheckTask();
        down.mIsSimple = true;
        String url = LocalConsts.HOST + "/LafengOrderReturn/getProductById.json";
        down.mUrl = url;

        // The user id is read each time a task is built, so it follows whichever user is current
        // at that moment.
        down.addParams("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        down.addParams("appKey", mContext.getString(R.string.app_key));

        LoadUtils.addUniversalParam(mContext, down);
        // Uses the same cookie file under the app's files directory as the goods list and history
        // loaders.
        down.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        down.cookieStatus = 2;
        return down;
    }

    @Override
    public GoodsDetailBean onParseBean(JSONObject jsonObject) {
        GoodsDetailBean bean = null;
        try {
            // Any exception, including a missing key in GoodsDetailBean, is swallowed and null is
            // returned instead.
            bean = new GoodsDetailBean(jsonObject);
        } catch (Exception e) {
        }

        return bean;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference makes the next getInstance build a fresh loader with the
        // new caller's context.
        mExchangeGoodsLoader = null;
        mContext = null;
    }
}
