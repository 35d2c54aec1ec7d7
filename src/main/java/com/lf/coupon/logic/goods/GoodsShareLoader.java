/*
 * Loads the share configuration through the BeanNetLoader base, using the task from
 * ShareConfigUrl, and keeps the last parsed ShareConfig for getShareConfig. One shared instance
 * comes from getInstance and is dropped by release.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsShareLoader extends BeanNetLoader {
    private static GoodsShareLoader mGoodsShareLoader;
    /**
     * Stays null until onParseBean first runs.
     */
    private ShareConfig mShareConfig;
    private GoodsShareLoader(Context context, Object tag) {
        super(context, tag);
    }


    public static GoodsShareLoader getInstance(Context context) {
        if (mGoodsShareLoader == null) {
            mGoodsShareLoader = new GoodsShareLoader(context, null);
        }
        return mGoodsShareLoader;
    }




    @Override
    protected DownloadCheckTask initDownloadTask() {
        return ShareConfigUrl.getShareConfigTask();
    }
    public ShareConfig getShareConfig() {
        return  mShareConfig;
    }
    @Override
    public Object onParseBean(JSONObject object) {
        ShareConfig goodsBean = new ShareConfig();
        try {
            // If share_url is missing, the exception is only logged, and a ShareConfig without a
            // URL is still stored and returned.
            goodsBean.setShareUrl(object.getString("share_url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mShareConfig = goodsBean;
        return goodsBean;
    }

    @Override
    public void release() {
        // The next getInstance call builds a new loader.
        mGoodsShareLoader = null;
        super.release();

    }
}
