/*
 * Network loader that sends one user-action record to the statistics endpoint. The record's fields
 * arrive through loadWithParams, and this class adds common parameters for time, code version, app
 * key, package and channel.
 */
package com.lf.daguan;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

public class UploadUserActionLoad extends NetLoader {

	public UploadUserActionLoad(Context context) {
		super(context);
	}
	
	@Override
	public String parse(String downParams, Object... params) {
		// The response is not used; parsing always yields null.
		return null;
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		task.mUrl = LocalConsts.HOST + "/statistics/userActionRecord.json";
		task.addParams("time", System.currentTimeMillis() + "");
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        task.addParams("package_name", getContext().getPackageName());
        // The market parameter is added only when the UMENG_CHANNEL manifest metadata exists and
        // is not empty.
        String umengChannel = SoftwareData.getMetaData("UMENG_CHANNEL", getContext());
        if (umengChannel != null && !"".equals(umengChannel)) {
        	task.addParams("market", umengChannel);
        }
		return task;
	}

}
