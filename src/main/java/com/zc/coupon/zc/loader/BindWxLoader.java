/*
 * Singleton loader that sends an update to the team-member endpoint for the current user and maps
 * the JSON reply into a TeamBean with Gson. getInstance creates the instance on first call with
 * that context, and initDownloadTask builds the request. release tears the loader down and clears
 * the static reference, so the next getInstance builds a fresh loader.
 */
package com.zc.coupon.zc.loader;

import android.content.Context;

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
import com.my.m.user.UserManager;

import org.json.JSONObject;

public class BindWxLoader extends BeanNetLoader {
    /**
     * Holds the loader built with the first context passed to getInstance; later contexts are
     * ignored until release.
     */
    private static BindWxLoader mBindWxLoader;
    private Context mContext;
    private BindWxLoader(Context context,TeamBean t) {
        super(context,t);
        mContext=context;
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.None));
    }
    public static BindWxLoader getInstance(Context context){
        if (mBindWxLoader==null){
            mBindWxLoader=new BindWxLoader(context,new TeamBean());
        }
        return mBindWxLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/user/team/updTeamMember";
        // Read each time the task is built, so a user must be logged in: a null from getUser()
        // would throw here.
        task.addParams("user_id",UserManager.getInstance(mContext).getUser().getUser_id());
        task.addPostParams("appKey", App.string("app_key"));
        task.addPostParams("packageName", this.mContext.getPackageName());
        task.cookiePath = AppPath.getCookiePath(this.mContext);
        task.cookieStatus = 2;
        // Universal parameters are added after the endpoint's own ones.
        LoadUtils.addUniversalParam(mContext, task);

        return task;
    }


    @Override
    public void loadResource() {
        super.loadResource();
    }



    @Override
    public Object onParseBean(JSONObject responseObj) {

        // Gson maps by field name: keys that TeamBean lacks are skipped, and absent keys leave
        // fields at zero or null.
        TeamBean bean=new Gson().fromJson(responseObj.toString(),TeamBean.class);
        return bean;
    }

    @Override
    protected Result<Object> onParse(String responseString) {
        Result<Object> result=super.onParse(responseString);
        return result;
    }
    @Override
    public void release() {
        super.release();
        // Cleared after the base release, so getInstance cannot hand out the released instance.
        mBindWxLoader=null;
    }
}
