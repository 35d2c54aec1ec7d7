/*
 * Sends the coupon-period request from GoodsTaskUrl.getCouponPeriodTask and only checks that the
 * reply's status is "ok". getInstance hands out one shared instance and release drops it, so the
 * next getInstance after release builds a new loader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCouponPeriodLoader extends NetLoader {

    private Context mContext;
    public static CheckCouponPeriodLoader mCheckCouponPeriodLoader;


    public static CheckCouponPeriodLoader getInstance(Context context) {
        // The first caller's context is the one kept; contexts passed on later calls are ignored
        // until release.
        if (mCheckCouponPeriodLoader == null) {
            mCheckCouponPeriodLoader = new CheckCouponPeriodLoader(context);
        }
        return mCheckCouponPeriodLoader;
    }

    private CheckCouponPeriodLoader(Context context) {
        super(context);
        mContext = context;

    }


    @Override
    public String parse(String msg, Object... objects) {
        // An empty string means failure. It stays "" for a non-ok status, for bad JSON or for a
        // missing "status", and becomes "OK" only on "ok".
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject(msg);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                result = "OK";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getCouponPeriodTask(mContext);
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mCheckCouponPeriodLoader = null;
    }
}
