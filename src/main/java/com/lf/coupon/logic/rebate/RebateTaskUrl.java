/*
 * Builds the DownloadCheckTask for each rebate request: apply, list and delete. Every task gets
 * the host plus an endpoint path, the universal parameters from LoadUtils, and the cookie file
 * "cookie" under the app's files directory with cookieStatus 2. The tasks differ only in path and
 * extra parameters.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

public class RebateTaskUrl {

    public static DownloadCheckTask getApplyRebateTask(Context mContext) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/shopRebateAdd.json";
        // Current epoch milliseconds as text, so apply requests built at different moments carry
        // different values.
        task.addParams("time", System.currentTimeMillis() + "");
        LoadUtils.addUniversalParam(mContext, task);
        task.addParams("appKey",App.string("appkey"));
        task.cookiePath = App.mContext.getFilesDir()+ File.separator+"cookie";
        task.cookieStatus = 2;
        return task;
    }
	
	public static DownloadCheckTask getRebateRecordTask(Context mContext) {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		task.mUrl = LocalConsts.HOST + "/taobao/shopRebateGet.json";
		LoadUtils.addUniversalParam(mContext, task);
		task.addParams("appKey",App.string("appkey"));
        task.cookiePath = App.mContext.getFilesDir()+ File.separator+"cookie";
        task.cookieStatus = 2;
		return task;
	}

	public static DownloadCheckTask delRebateTask(Context mContext) {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		task.mUrl = LocalConsts.HOST + "/taobao/shopRebateDel.json";
		// Unlike the apply and list tasks, no appKey parameter is added here.
		LoadUtils.addUniversalParam(mContext, task);
        task.cookiePath = App.mContext.getFilesDir()+ File.separator+"cookie";
        task.cookieStatus = 2;
		return task;
	}



}
