/*
 * Process-wide single paged loader for recommended goods, built on FenYeMapLoader2 with a one-day
 * refresh. Each request goes to the item recommendation endpoint with codeVersion 1, an app key
 * and the universal parameters, and shares the cookie file used by the detail loader. Each JSON
 * reply is parsed with fastjson into a RecommendBean. release drops the instance, so the next
 * getInstance call builds a fresh loader.
 */
package com.lf.coupon.detail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.RecommendBean;

import java.io.File;

import org.json.JSONObject;

public class CouponRecommendlLoader extends FenYeMapLoader2<RecommendBean> {

    /**
     * The static holder keeps one shared instance until release clears it.
     */
    private static CouponRecommendlLoader mCouponDetailLoader;
    private Context mContext;

    private CouponRecommendlLoader(Context context) {
        super(context);
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        netRefreshBean.setContext(context);
        netRefreshBean.setTimeValue(1);
        this.setRefreshTime(netRefreshBean);
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first context matters; a context passed after creation is ignored until release is
     * called.
     */
    public static CouponRecommendlLoader getInstance(Context context) {
        if (mCouponDetailLoader == null) {
            mCouponDetailLoader = new CouponRecommendlLoader(context.getApplicationContext());
        }
        return mCouponDetailLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/itemRecommendGet.json";
        downloadCheckTask.addParams("codeVersion", "1");
        // The app key is read from the string resource named appkey, not from app_key as in
        // CouponDetailLoader.
        downloadCheckTask.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, downloadCheckTask);
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;

        return downloadCheckTask;
    }

    @Override
    public RecommendBean onParseBean(JSONObject jo) {
        try {
            RecommendBean mPublicObject = JSON.parseObject(jo.toString(), RecommendBean.class);
            return mPublicObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The base cleanup runs first; clearing the static field then lets a later getInstance create
     * a new loader.
     */
    @Override
    public void release() {
        super.release();
        mCouponDetailLoader = null;
    }


}
