/*
 * Requests a shop link conversion from the dtkShopConvert endpoint on the app host and keeps the
 * returned long link. Results are reported through the LoaderListener given at construction, which
 * getLoaderListener hands back to the callback base. getShopLinks is null until a successful
 * parse, and a failed request leaves the previous link in place.
 */
package com.lf.coupon.logic.goods;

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
 * @description 店铺类目 转链
 */
public class ShopConvertCallBackLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;	
    /**
     * 返回长链接
     */
	private String shopLinks;

	public ShopConvertCallBackLoader(Context context,
									 BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        this.mLoaderListener = loaderListener;
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        refreshBean.setContext(context.getApplicationContext());
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask download = new DownloadCheckTask();
        download.mIsSimple = true;
        download.mUrl = App.string("app_host") + "/taobao/dtk/dtkShopConvert";
        // Uses the same cookie file in the app's files directory and the same cookieStatus value
        // as the other loaders in this package.
        download.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		download.cookieStatus = 2;
        download.addParams("appKey", App.mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(App.mContext, download);
        return download;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String result, Object... param)
    {
        String status = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String string = jsonObject.getString("status");
            if ("ok".equals(string)) {
                status = "OK"; // 成功
                JSONObject data = jsonObject.getJSONObject("data");
                shopLinks = data.getString("shopLinks");
            } else {
                status = jsonObject.getString("message");
            }

        } catch (Exception e) {
            status = e.toString();
        }
        return status;
    }

	public String getShopLinks() {
		return shopLinks;
	}

}
