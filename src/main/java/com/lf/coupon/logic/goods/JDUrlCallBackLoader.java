/*
 * Requests promotion links from the app host's getPromotionUrl endpoint and keeps the returned
 * clickURL and shortURL. The constructor stores the listener and sets a refresh policy of None.
 * initDownloadTask builds the request, the base loader sends it, and parse fills both fields from
 * the response. The getters return the values from the last parse that reached them.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class JDUrlCallBackLoader extends NetCallbackLoader {
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private String clickURL;//长链接
    private String shortURL;//短链接

    public JDUrlCallBackLoader(Context context, BaseCallBackLoader.LoaderListener mLoaderListener) {
        super(context);
        this.mLoaderListener = mLoaderListener;
        NetRefreshBean mNetRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        mNetRefreshBean.setContext(context.getApplicationContext());
        setRefreshTime(mNetRefreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = App.string("app_host") + "/taobao/jd/getPromotionUrl";
        // Same cookie file and cookieStatus as the other callback loaders here.
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;
        downloadCheckTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(App.mContext, downloadCheckTask);
        return downloadCheckTask;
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
                // data may be an object or an array; for an array only the first element is read.
                // For example, data [{"clickURL":"a","shortURL":"b"}] yields a and b. If data is
                // neither, json stays null and the next read throws, which the catch turns into
                // text; an empty array fails the same way at get(0).
                Object object = jsonObject.get("data");
                JSONObject json = null;
                if (object instanceof JSONObject) {
                    json = (JSONObject) object;
                } else if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    json = (JSONObject) jsonArray.get(0);
                }
                // clickURL is stored before shortURL is read. A response missing shortURL
                // therefore leaves the new clickURL next to the previous shortURL.
                clickURL = json.getString("clickURL");
                shortURL = json.getString("shortURL");
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Both getters return null until a successful parse.
     */
    public String getClickURL() {
        return clickURL;
    }

    public String getShortURL() {
        return shortURL;
    }
}
