/*
 * Fires the verify request built by AccountTaskUrl.getVerifyTask and ignores the reply body, so
 * parse reports "OK" for any response it receives.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

public class VerifyGetLoader extends NetLoader {

    private Context mContext;


    public VerifyGetLoader(Context context) {
        super(context);
        // Keeps the application context, so the loader does not keep hold of an Activity that was
        // passed in.
        mContext = context.getApplicationContext();
    }


    @Override
    public DownloadCheckTask initDownloadTask() {
        return AccountTaskUrl.getVerifyTask(mContext);
    }

    @Override
    public String parse(String msg, Object... objects) {
        //不解析返回内容，只发起网络请求
        return "OK";


    }
}
