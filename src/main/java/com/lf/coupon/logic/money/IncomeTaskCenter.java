/*
 * Builds download tasks for the two income endpoints on LocalConsts.HOST: the total for one user
 * and the paged detail list. Both add codeVersion 1, the appkey resource, the shared LoadUtils
 * parameters and the shared cookie file with cookieStatus 2. Only the total task adds user_id.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

public class IncomeTaskCenter {
    //总的收益的URL
    private static final String INCOME_URL  = LocalConsts.HOST + "/taobao/shopIncomeMoneyGet.json";
    //收益详情地址
    private static final String INCOME_DETAIL_URL = LocalConsts.HOST + "/taobao/shopIncomeGet.json";

    public static DownloadCheckTask getIncomeTask(Context mContext, String userId) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = INCOME_URL;
        // user_id is added first, before the fixed parameters and the shared ones.
        task.addParams("user_id", userId);
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator
                + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 获取收益详情的url
     * @param mContext
     * @return
     */
    public static DownloadCheckTask getIncomeDetailTask(Context mContext) {
        // Callers may add filters after this returns; RebateIncomeDetailLoader adds user_id and
        // type.
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = INCOME_DETAIL_URL;

        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }
}
