/*
 * Pages through home-page category data from the shopHomePage endpoint using FenYeMapLoader2,
 * turning each JSON item into a HomeClassificationBean through fastjson. It uses the same page
 * parameter names as GoodsSortFenyeLoader. One shared instance comes from getInstance and is
 * cleared by release.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

public class HomeClassificationLoader extends FenYeMapLoader2<HomeClassificationBean> {
    private static HomeClassificationLoader mHomeClassificationLoader;
    private Context mContext;

    public static HomeClassificationLoader getInstance(Context context) {
        if (mHomeClassificationLoader == null) {
            mHomeClassificationLoader = new HomeClassificationLoader(context);
        }
        return mHomeClassificationLoader;
    }

    private HomeClassificationLoader(Context context) {
        super(context);
        // Kept so initDownloadTask can build the task; release sets it to null.
        this.mContext = context;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getHomeClassificationTask(mContext);
    }

    @Override
    public HomeClassificationBean onParseBean(JSONObject object) {
        // fastjson maps JSON keys to bean fields by name. Unlike the goods loader, no item is
        // skipped here.
        HomeClassificationBean classificationBean = JSON.parseObject(object.toString(), HomeClassificationBean.class);
        return classificationBean;
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        // The next getInstance call builds a new loader.
        mHomeClassificationLoader = null;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
