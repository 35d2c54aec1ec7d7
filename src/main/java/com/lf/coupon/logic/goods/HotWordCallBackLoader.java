/*
 * Fetches the hot search word list from the app host's hotWordList endpoint and keeps it as
 * HotWordBean objects. The constructor stores the caller's listener and sets a refresh policy of
 * None. initDownloadTask builds the request, and the inherited loading flow passes the response
 * text to parse. getWords then returns whatever parse last stored. getLoaderListener returns the
 * listener unchanged, so that same object receives this loader's results.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotWordCallBackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private List<HotWordBean> words;

    public HotWordCallBackLoader(Context mContext, BaseCallBackLoader.LoaderListener mLoaderListener) {
        super(mContext);
        this.mLoaderListener = mLoaderListener;
        NetRefreshBean mNetRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        mNetRefreshBean.setContext(mContext.getApplicationContext());
        setRefreshTime(mNetRefreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.string("app_host") +"/taobao/searchWord/hotWordList";
        // Cookies are read from and written to <filesDir>/cookie. The other callback loaders in
        // this package use this same file.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        // The universal params are added after appKey, so the request carries both.
        LoadUtils.addUniversalParam(App.mContext, task);
        return task;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String data, Object... args) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if ("ok".equals(jsonObject.getString("status"))) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // A new list replaces the old one only when status is "ok", so a failed response
                // keeps the previous words. If an element fails midway, for example because it is
                // not an object, the loop stops and the list keeps only the items read before it.
                words = new ArrayList<>();
                for (int i=0; i<jsonArray.length(); i++){
                    HotWordBean hotwordBean = JSON.parseObject(jsonArray.getJSONObject(i).toString(), HotWordBean.class);
                    words.add(hotwordBean);
                }
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Returns null until a response with status "ok" has been parsed.
     */
    public List getWords(){
        return words;
    }


}
