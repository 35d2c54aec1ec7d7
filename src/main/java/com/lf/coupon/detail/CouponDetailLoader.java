/*
 * Process-wide single loader for one goods item's details, built on DetailLoader and refreshed at
 * most once a day. getInstance creates the loader on first use; later calls reuse it.
 * initDownloadTask supplies the request, onParseBean turns each JSON reply into a MoreDetailBean
 * with fastjson, and getMainKey names the goods_id key.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.view.tools.DetailLoader;

import java.io.File;

import org.json.JSONObject;

public class CouponDetailLoader extends DetailLoader<MoreDetailBean> {

    /**
     * Static, so one loader and its cached state are shared by every caller for the life of the
     * process.
     */
    private static CouponDetailLoader mCouponDetailLoader;
    private Context mContext;

    private CouponDetailLoader(Context context) {
        super(context);
        // Time_Day with a value of 1 sets the refresh interval to one day.
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        netRefreshBean.setContext(context);
        netRefreshBean.setTimeValue(1);
        this.setRefreshTime(netRefreshBean);
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context matters; later calls ignore their argument and return the
     * loader already built.
     */
    public static CouponDetailLoader getInstance(Context context) {
        if (mCouponDetailLoader == null) {
            mCouponDetailLoader = new CouponDetailLoader(context.getApplicationContext());
        }
        return mCouponDetailLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/tbk/getGoodsDetails";
        downloadCheckTask.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        // The cookie file lives in the app's private files directory, under the name cookie.
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;
        return downloadCheckTask;
    }

    /**
     * Any exception from fastjson is swallowed and null is returned, so callers must expect null
     * on malformed data.
     */
    @Override
    public MoreDetailBean onParseBean(JSONObject jo) {
        try {
            MoreDetailBean mPublicObject = JSON.parseObject(jo.toString(), MoreDetailBean.class);
            Log.i("ccc", "detail  onParseBean  " + mPublicObject);
            return mPublicObject;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getMainKey() {
        return "goods_id";
    }
}
