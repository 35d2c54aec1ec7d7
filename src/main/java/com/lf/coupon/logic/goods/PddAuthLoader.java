/*
 * Queries the app host's pdd authority endpoint with method=select to learn the bind state. When
 * the user is not bound, it keeps the two links the server returns. The constructor stores the
 * listener and sets a refresh policy of None. initDownloadTask builds the request, and parse fills
 * bind, mobileUrl and url from the reply. The getters read those fields after the load has
 * finished.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.util.Log;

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

public class PddAuthLoader extends NetCallbackLoader {
    /**
     * These constants are the values compared with the bind field from the server.
     */
    public static final int AUTHED = 1;
    public static final int AUTHED_NO = 0;
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private String mobileUrl;
    private int bind;
    private String url;

    public PddAuthLoader(Context mContext, BaseCallBackLoader.LoaderListener mLoaderListener) {
        super(mContext);
        this.mLoaderListener = mLoaderListener;
        NetRefreshBean mNetRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        mNetRefreshBean.setContext(mContext.getApplicationContext());
        setRefreshTime(mNetRefreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = App.string("app_host") + "/taobao/pdd/authority";
        downloadCheckTask.addParams("method", "select");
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
            // The raw response is logged under tag "ccc" before parsing.
            Log.i("ccc", "parse   " + data);
            JSONObject jsonObject = new JSONObject(data);
            if ("ok".equals(jsonObject.getString("status"))) {
                // data may be an object or an array; for an array only its first element is used.
                // An empty array or any other type makes the following reads throw, and the catch
                // returns the exception text.
                Object object = jsonObject.get("data");
                JSONObject json = null;
                if (object instanceof JSONObject) {
                    json = (JSONObject) object;
                } else if (object instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) object;
                    json = (JSONObject) jsonArray.get(0);
                }
                // bind is required; if it is missing, getInt throws and parse returns the
                // exception text.
                bind = json.getInt("bind");
                // The links are read only when bind is 0. For 1 or any other value, mobileUrl and
                // url keep their earlier values, which are null before any response with bind 0.
                if (bind == AUTHED_NO) {
                    mobileUrl = json.getString("mobileUrl");
                    url = json.getString("url");
                }
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    public String getMobileUrll() {
        return mobileUrl;
    }
    /**
     * Before any parse this returns the int default 0, which equals AUTHED_NO.
     */
    public int getBind() {
        return bind;
    }

    public String getUrl() {
        return url;
    }
}
