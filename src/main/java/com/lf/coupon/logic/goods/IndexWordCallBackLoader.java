/*
 * Loads the index search words from the app host's indexWordList endpoint and stores them as
 * IndexWordBean objects. The request setup and the refresh policy of None match the hot word
 * loader. The constructor takes the listener, and getLoaderListener hands it back to the base
 * loader. parse turns the response into the list, and getWords returns the list from the last
 * successful parse.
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

public class IndexWordCallBackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private List<IndexWordBean> words;

    public IndexWordCallBackLoader(Context mContext, BaseCallBackLoader.LoaderListener mLoaderListener) {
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
        task.mUrl = App.string("app_host") +"/taobao/searchWord/indexWordList";
        // This cookie file path is shared with the other callback loaders here. cookieStatus is
        // set together with it.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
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
                // The list is rebuilt only on status "ok", so earlier words survive an error
                // response. The field is assigned before the loop, so an element that fails to
                // parse leaves a partly filled list.
                words = new ArrayList<>();
                for (int i=0; i<jsonArray.length(); i++){
                    IndexWordBean indexWordBean = JSON.parseObject(jsonArray.getJSONObject(i).toString(), IndexWordBean.class);
                    words.add(indexWordBean);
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
     * Returns null before the first successful parse.
     */
    public List<IndexWordBean> getWords(){
        return words;
    }


}
