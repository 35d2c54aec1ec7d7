/*
 * Singleton loader for the team summary. It posts to the getteam endpoint, turns the reply into a
 * TeamBean with Gson and records in mLoadstatue whether the last parse succeeded. Callers read
 * that value through getmLoadstatue to tell not-yet-loaded, failed and loaded apart. The two
 * loadResource overrides only log and delegate. release clears the singleton and resets the
 * status.
 */
package com.zc.coupon.zc.loader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;

import java.util.HashMap;

import org.json.JSONObject;

public class TeamInfoLoader extends BeanNetLoader {
    private static TeamInfoLoader mTeamInfoLoader;
    private Context mContext;
    /**
     * A new instance always starts at -1, so only a released instance that is still referenced
     * needs the reset in release.
     */
    private int mLoadstatue=-1;

    private TeamInfoLoader(Context context,TeamBean t) {
        super(context,t );
        mContext=context;
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.None));
    }
    public static TeamInfoLoader getInstance(Context context){
        if (mTeamInfoLoader==null){
            mTeamInfoLoader=new TeamInfoLoader(context,new TeamBean());
        }
        return mTeamInfoLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Unlike the member and order loaders, this request sends no user_id parameter.
        task.mUrl = LocalConsts.HOST + "/taobao/user/team/getteam";
        task.addPostParams("appKey", App.string("app_key"));
        task.addPostParams("packageName", this.mContext.getPackageName());
        task.cookiePath = AppPath.getCookiePath(this.mContext);
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(mContext, task);

        return task;
    }


    @Override
    public void loadResource() {
        Log.i("eee","getmLoadstatue  loadResource");
        super.loadResource();
    }

    @Override
    public void loadResource(HashMap<String, String> mapUrlSpirit) {
        Log.i("eee","getmLoadstatue  loadResource   map");
        super.loadResource(mapUrlSpirit);
    }



    @Override
    public Object onParseBean(JSONObject responseObj) {
        Log.i("ccc","object  "+responseObj.toString());
        TeamBean bean=new Gson().fromJson(responseObj.toString(),TeamBean.class);
        Log.i("eee","getmLoadstatue  getGradeBean "+bean);
        Log.i("eee","getmLoadstatue  getGradeBean "+bean.getGradeBean());
        return bean;
    }

    @Override
    protected Result<Object> onParse(String responseString) {
        Log.i("eee","getmLoadstatue  onParse   "+responseString);
        // The status follows the base parse result, so it changes only when a reply reaches
        // onParse.
        Result<Object> result=super.onParse(responseString);
        // 1: loaded successfully, 0: load failed, -1: not loaded yet
        if (result.mIsSuccess){
            mLoadstatue=1;
        }else{
            mLoadstatue=0;
        }
        return result;
    }

    public int getmLoadstatue() {
        Log.i("eee","getmLoadstatue  "+mLoadstatue);
        return mLoadstatue;
    }



    @Override
    public void release() {
        super.release();
        mTeamInfoLoader=null;
        // Reset after the singleton is cleared, so the released instance also reports not loaded.
        mLoadstatue=-1;
    }
}
