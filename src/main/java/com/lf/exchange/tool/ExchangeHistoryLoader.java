/*
 * Pages through the user's exchange order history using FenYeMapLoader2. Each request goes to the
 * getOrderForm endpoint with the app key, the package name, the shared universal parameters and
 * the app's cookie file. Each JSON item is parsed into an ExchangeDetailBean. Paging uses the same
 * startPage and size names as the goods list. One shared instance lives from getInstance until
 * release clears it.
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
import com.lf.exchange.bean.ExchangeDetailBean;

import java.io.File;

import lf.com.exchangemodule.R;

import org.json.JSONObject;

public class ExchangeHistoryLoader extends FenYeMapLoader2<ExchangeDetailBean>
{
    private static ExchangeHistoryLoader mExchangeGoodsLoader = null;

    /**
     * The first caller's context is kept; later calls get the same instance and ignore the context
     * they pass.
     */
    public static ExchangeHistoryLoader getInstance (Context context) {
        if (mExchangeGoodsLoader == null) {
            mExchangeGoodsLoader = new ExchangeHistoryLoader (context);
        }
        return mExchangeGoodsLoader;
    }

    private Context mContext = null;

    public ExchangeHistoryLoader (Context context) {
        super (context);
        mContext = context;
        setRefreshTime (new NetRefreshBean (NetEnumRefreshTime.Activity));
    }

    @Override
    protected DownloadCheckTask initDownloadTask () {
        DownloadCheckTask down = new DownloadCheckTask ();
        down.mIsSimple = true;
        String url = LocalConsts.HOST + "/LafengOrderReturn/getOrderForm.json";
        down.mUrl = url;

        // Unlike the goods loaders, this request sends no user id parameter; it sends the app key
        // and package name along with the universal parameters and cookies.
        down.addParams ("appKey", mContext.getString (R.string.app_key));
        down.addParams ("packageName", mContext.getPackageName ());
        LoadUtils.addUniversalParam (mContext, down);
        down.cookiePath = App.mContext.getFilesDir () + File.separator + "cookie";
        down.cookieStatus = 2;
        return down;
    }

    @Override
    public ExchangeDetailBean onParseBean (JSONObject jsonObject) {
        ExchangeDetailBean bean = null;
        try {
            // A parse failure is swallowed and gives null for that item rather than an exception.
            bean = new ExchangeDetailBean (jsonObject);
        } catch (Exception e) {}

        return bean;
    }

    @Override
    public void release () {
        super.release ();
        // Clearing the static reference lets the next getInstance create a new loader with a fresh
        // context.
        mExchangeGoodsLoader = null;
        mContext = null;
    }

    @Override
    protected String getPageCountNameOnWeb () {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb () {
        return "startPage";
    }
}
