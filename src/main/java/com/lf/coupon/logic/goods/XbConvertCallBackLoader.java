/*
 * Requests reward link conversion from the xbConvert endpoint and collects the converted items as
 * XbConvertBean objects. Results go to the LoaderListener given at construction, which
 * getLoaderListener returns to the callback base. parse fills items from the data array on
 * success. getItems is null before the first success and still returns the earlier list after a
 * failed request.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 悬赏转链接(领优惠券)
 */
public class XbConvertCallBackLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    /**
     * 返回的网络信息
     */
    private List<XbConvertBean> items;

    public XbConvertCallBackLoader(Context context,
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
        download.mUrl = LocalConsts.HOST + "/taobao/convert/xbConvert";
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
                JSONArray data = jsonObject.getJSONArray("data");
                items = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject1 = data.getJSONObject(i);
                    XbConvertBean convertBean = JSON.parseObject(jsonObject1.toString(), XbConvertBean.class);
                    items.add(convertBean);
                }
            } else {
                status = jsonObject.getString("message");
            }

        } catch (Exception e) {
            status = e.toString();
        }
        return status;
    }

    /**
     * Returns the stored list itself, so changes made by the caller stay in the loader's state
     * until the next successful parse.
     */
    public List<XbConvertBean> getItems() {
        return items;
    }
}
