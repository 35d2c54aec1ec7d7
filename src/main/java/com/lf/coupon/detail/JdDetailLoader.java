/*
 * Sets up a single shared DetailLoader that fetches goods details and turns each JSON response
 * into a MoreDetailBean with fastjson. initDownloadTask builds the request: the getGoodsDetails
 * path on LocalConsts.HOST, the app key, the parameters LoadUtils adds, and a cookie file. The
 * constructor sets the refresh time to the Time_Day unit with a value of 1. Only the application
 * context is kept.
 */
package com.lf.coupon.detail;

import android.content.Context;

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

public class JdDetailLoader extends DetailLoader<MoreDetailBean> {


    /**
     * Created lazily by getInstance. Later calls return the same instance whatever context they
     * pass.
     */
    private static JdDetailLoader mCouponDetailLoader;
    private Context mContext;

    private JdDetailLoader(Context context) {
        super(context);
        // Gives the base loader a refresh time of one Time_Day unit through setRefreshTime.
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        netRefreshBean.setContext(context);
        netRefreshBean.setTimeValue(1);
        setRefreshTime(netRefreshBean);
        this.mContext=context.getApplicationContext();
    }

    public static JdDetailLoader getInstance(Context context) {
        if (mCouponDetailLoader == null) {
            mCouponDetailLoader = new JdDetailLoader(context.getApplicationContext());
        }
        return mCouponDetailLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple=true;
        // mIsSimple is set and the URL is built from the shared host plus a fixed path.
        downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/jd/getGoodsDetails";
        downloadCheckTask.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext,downloadCheckTask);
        // The cookie file is named cookie and sits in the files directory of App.mContext.
        // cookieStatus 2 is passed to the task unchanged.
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator+"cookie";
        downloadCheckTask.cookieStatus=2;
        return downloadCheckTask;
    }

    @Override
    public MoreDetailBean onParseBean(JSONObject responseData) {
        try {
            // Re-parses the text of the org.json object. Any mapping failure returns null instead
            // of throwing.
            return JSON.parseObject(responseData.toString(), MoreDetailBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getMainKey() {
        return "goods_id";
    }
}
