/*
 * Paged loader for store entries. The request comes from StoreTaskUrl, and each JSON item of a
 * page is mapped onto a StoreBean with Gson. Page size and page index are sent under the server
 * names size and start_page. One shared instance is created on demand and dropped again by
 * release.
 */
package com.lf.coupon.logic.goods.store;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONObject;

public class StoreLoader extends FenYeMapLoader2<StoreBean> {
    private static StoreLoader mStoreLoader;
    private Context mContext;

    private StoreLoader(Context context) {
        super(context);
        mContext = context;
        // Uses the Server refresh policy, unlike the None policy of the share loaders.
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));
    }

    public static StoreLoader getInstance(Context context) {
        if (mStoreLoader == null) {
            mStoreLoader = new StoreLoader(context);
        }

        return mStoreLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return StoreTaskUrl.getStoreTask(mContext);
    }

    @Override
    public StoreBean onParseBean(JSONObject jsonObject) {
        // Each item is turned back into text and mapped by field name onto StoreBean. A new Gson
        // is built for every item.
        Gson gson = new GsonBuilder().create();
        StoreBean storeBean = gson.fromJson(jsonObject.toString(), StoreBean.class);
        return storeBean;
    }

    @Override
    public void release() {
        // Clearing the static field lets the next getInstance call build a fresh loader with a new
        // context.
        super.release();
        mStoreLoader = null;
        mContext = null;
    }

    /**
     * 页数的参数在服务器上的命名
     *
     * @return
     */
    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    /**
     * 当前页参数在服务器上的命名
     *
     * @return
     */
    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
