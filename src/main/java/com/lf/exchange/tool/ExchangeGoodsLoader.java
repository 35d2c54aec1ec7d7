/*
 * Pages through the list of exchangeable goods using FenYeMapLoader2. Each request goes to the
 * getAllShop endpoint with the user id, app key, the shared universal parameters and the app's
 * cookie file. Each JSON item is parsed into a GoodsBean. Page position and page size are sent
 * under the names startPage and size. One shared instance lives from getInstance until release
 * clears it.
 */
package com.lf.exchange.tool;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.exchange.bean.GoodsBean;
import com.my.m.user.UserManager;

import java.io.File;

import lf.com.exchangemodule.R;

import org.json.JSONObject;

public class ExchangeGoodsLoader extends FenYeMapLoader2<GoodsBean> {

    private static ExchangeGoodsLoader mExchangeGoodsLoader = null;

    /**
     * The first caller's context is kept; later calls get the same instance and ignore the context
     * they pass.
     */
    public static ExchangeGoodsLoader getInstance(Context context) {
        if (mExchangeGoodsLoader == null) {
            mExchangeGoodsLoader = new ExchangeGoodsLoader(context);
        }
        return mExchangeGoodsLoader;
    }

    private Context mContext = null;
    public ExchangeGoodsLoader(Context context) {
        super(context);
        mContext = context;
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Activity));
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask down = new DownloadCheckTask();
        down.mIsSimple = true;
        String url = LocalConsts.HOST + "/LafengOrderReturn/getAllShop.json";
        down.mUrl = url;

        // The user id is read from UserManager each time a task is built, so it follows whichever
        // user is current.
        down.addParams("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        down.addParams("appKey", mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(mContext, down);
        down.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        down.cookieStatus = 2;
        return down;
    }

    @Override
    public GoodsBean onParseBean(JSONObject jsonObject) {
        GoodsBean bean = null;
        try {
            // A parse failure is swallowed and gives null for that item rather than an exception.
            bean = new GoodsBean(jsonObject);
        } catch (Exception e) {
        }

        return bean;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference lets the next getInstance create a new loader with a fresh
        // context.
        mExchangeGoodsLoader = null;
        mContext = null;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "startPage";
    }
}
