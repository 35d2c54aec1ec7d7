/*
 * Singleton DetailLoader that fetches a list of labels and caches each list in mDatas under the
 * request's module_key. parse checks the reply's status, has onParseBean build the LabelBean list
 * and stores it. It returns "OK" on success and an error text otherwise. get reads a cached list
 * back by module_key, and release clears the static reference.
 */
package com.zc.coupon.zc.loader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.view.tools.DetailLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelLoader extends DetailLoader<List<LabelBean>> {
    private static LabelLoader mTeamInfoLoader;
    private Context mContext;

    private LabelLoader(Context context) {
        super(context );
        mContext=context;
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.None));
    }
    /**
     * The first caller's context is kept until release.
     */
    public static LabelLoader getInstance(Context context){
        if (mTeamInfoLoader==null){
            mTeamInfoLoader=new LabelLoader(context);
        }
        return mTeamInfoLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/material/getLabelList";
        task.addPostParams("appKey", App.string("app_key"));
        task.addPostParams("packageName", this.mContext.getPackageName());
        task.cookiePath = AppPath.getCookiePath(this.mContext);
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(mContext, task);

        return task;
    }


    /**
     * Starts a load with an empty parameter map of its own.
     */
    public void loadResource() {
        loadWithParams(new HashMap<String,String>());
    }
    public void refreshResource() {
        refresh();
    }


    @Override
    public List<LabelBean> onParseBean(JSONObject responseObj) {
        // Any parse error, such as a missing data array or one bad element, discards everything
        // read so far. A three-element array whose third item is malformed yields an empty list,
        // not two labels. The result is never null.
        List<LabelBean> data=new ArrayList<LabelBean>();
        try{
            JSONArray array=responseObj.getJSONArray("data");
            for(int i=0;i<array.length();i++){
                LabelBean bean=new Gson().fromJson(array.getJSONObject(i).toString(),LabelBean.class);
                data.add(bean);
            }
        }catch (Exception e){
            data=new ArrayList<LabelBean>();
        }


        return data;
    }

    @Override
    public String parse(String responseString, Object... obj) {
        try {
            JSONObject obJ = new JSONObject(responseString);
            // A status other than "ok" returns the server's message as the error. A missing status
            // or message key throws, and the catch returns the exception text instead.
            if (!"ok".equals(obJ.getString("status"))) {
                return obJ.getString("message");
            }
            // obj[0] must be the request's parameter map; its module_key value is the cache key
            // the list is stored under in mDatas.
            HashMap<String, String> map = (HashMap) obj[0];
            List<LabelBean> bean=onParseBean(obJ);
            ((HashMap) mDatas).put(map.get(getMainKey()),bean );
            Log.i("ccc","parse  "+map.get(getMainKey())+"   "+bean);


            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    public String getMainKey() {
        return "module_key";
    }

    public List<LabelBean> get(String module_key) {
       return getData(module_key);
    }

    @Override
    public void release() {
        super.release();
        // Cleared after the base release, so the next getInstance builds a new loader.
        mTeamInfoLoader=null;
    }
}
