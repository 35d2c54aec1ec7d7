package com.norvetra.coupon.logic.rebatecoupon;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;

/**
 * Claims the new-user rebate coupons for the user (params type, user_id); the reply lists the coupons the user now holds,
 * read as RebateCouponLoader reads its own.
 */
public class ReceiverCouponLoader extends RebateCouponLoader {

    public ReceiverCouponLoader(Context context, BaseCallBackLoader.LoaderListener listener) {
        super(context, listener);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = super.initDownloadTask();
        downloadTask.mUrl = App.string("app_host") + "/taobao/rebateCoupon/receive";
        return downloadTask;
    }
}
