/*
 * Builds the request for the store name list. It uses a fixed path on LocalConsts.HOST,
 * codeVersion 1, the appkey string resource, the shared LoadUtils parameters and the shared cookie
 * file.
 */
package com.lf.coupon.logic.goods.store;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

public class StoreTaskUrl {

    public static DownloadCheckTask getStoreTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;

        task.mUrl =LocalConsts.HOST + "/taobao/shopNameGet.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        // The shared parameters are appended after the two fixed ones.
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

}
