package com.norvetra.coupon.logic.rebatecoupon;

import android.content.Context;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;

import org.json.JSONObject;

/**
 * Claims the new-user rebate coupons for the user (params type, user_id); the reply lists the coupons the user now holds.
 */
public class ReceiverCouponLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private String mResult;

    public ReceiverCouponLoader(Context context, BaseCallBackLoader.LoaderListener listener) {
        super(context);
        mLoaderListener = listener;
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        refreshBean.setContext(context.getApplicationContext());
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadTask = new DownloadCheckTask();
        downloadTask.mIsSimple = true;
        downloadTask.mUrl = App.string("app_host") + "/taobao/rebateCoupon/receive";
        downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadTask.cookieStatus = 2;

        LoadUtils.addUniversalParam(App.mContext, downloadTask);
        downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return downloadTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    /**
     * "OK" when status is "ok"; otherwise the server's message or the exception text.
     */
    @Override
    public String parse(String result, Object... objects) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if ("ok".equals(jsonObject.getString("status"))) {
                mResult = result;
                return "OK";
            }
            return jsonObject.getString("message");
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * The whole reply body {"status":"ok","data":[coupon...]} of the last successful load, as
     * RebateCouponManager.setNewUserCoupon takes it; null before.
     */
    public String getResult() {
        return mResult;
    }
}
