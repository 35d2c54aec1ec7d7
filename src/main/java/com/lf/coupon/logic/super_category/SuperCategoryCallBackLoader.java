/*
 * Fetches the super-category list from the app host and parses the JSON reply into CategoryBean
 * objects that callers read through getList. The constructor stores the listener and sets a
 * refresh policy of NetEnumRefreshTime.None. initDownloadTask supplies the URL, the cookie path
 * and the parameters. parse rebuilds the list and returns "OK" or an error text. getList returns
 * null until parse has reached the point where it creates the list.
 */
package com.lf.coupon.logic.super_category;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.AppPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperCategoryCallBackLoader extends NetCallbackLoader {
    private Context mContext;
    private BaseCallBackLoader.LoaderListener mLoaderListener;
    private ArrayList<CategoryBean> list;

    public SuperCategoryCallBackLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        mLoaderListener = loaderListener;
        mContext = context;
        NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        // The refresh bean holds the application context, not the context passed in.
        refreshBean.setContext(mContext.getApplicationContext());
        setRefreshTime(refreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.string("app_host") + "/taobao/dtk/getSuperCategory";
        task.cookiePath = AppPath.getCookiePath(mContext);
        task.cookieStatus = 2;
        //封装参数
        task.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, task);
        return task;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String response, Object... args) {
        try {
            JSONObject result = new JSONObject(response);
            String resultStatus = result.getString("status");

            // The list is replaced before the status check, so a non-ok reply leaves an empty
            // list. A parse failure before this line, such as bad JSON or a missing status, keeps
            // the previous list.
            list = new ArrayList<CategoryBean>();
            if (!"ok".equals(resultStatus)) {
                // Any result other than "OK" is failure text; here it is the server's message
                // field.
                return result.getString("message");
            }

            JSONArray arr = result.getJSONArray("data");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                // Each element is turned back into a string and bound to CategoryBean by fastjson,
                // so fastjson's naming rules map the fields.
                CategoryBean bean = JSON.parseObject(json.toString(), CategoryBean.class);
                list.add(bean);
            }

            return "OK";
        } catch (Exception e) {
            // Any exception becomes the result text. If it is thrown inside the loop, the list
            // keeps the beans added so far.
            return e.toString();
        }
    }

    public ArrayList<CategoryBean> getList() {
        return list;
    }

}
