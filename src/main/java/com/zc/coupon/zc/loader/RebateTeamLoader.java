/*
 * Paged singleton loader for the current user's team orders, built on FenYeMapLoader2 with
 * TeamOrderBean items. initDownloadTask builds the request with the user id and app identifiers.
 * The page parameters are named start_page and size, and pages are keyed by LoadParam. The load,
 * get, refresh and bottom-check overrides only delegate to the base class. release drops the
 * context and the singleton before the base release.
 */
package com.zc.coupon.zc.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class RebateTeamLoader extends FenYeMapLoader2<TeamOrderBean>
{
    private static RebateTeamLoader mRebateRecordFenYeLoader;
    private Context mContext;

    public static RebateTeamLoader getInstance(Context context)
    {
        if (mRebateRecordFenYeLoader == null)
        {
            mRebateRecordFenYeLoader = new RebateTeamLoader(context);
        }
        return mRebateRecordFenYeLoader;
    }

    private RebateTeamLoader(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/user/team/getteamorder";
        // Needs a logged-in user when the task is built; a null user would throw.
        task.addParams("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        task.addPostParams("appKey", App.string("app_key"));
        task.addPostParams("packageName", this.mContext.getPackageName());
        task.cookiePath = AppPath.getCookiePath(this.mContext);
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(mContext, task);

        return task;
    }

    @Override
    public void loadResource(LoadParam loadParam)
    {
        super.loadResource(loadParam);
    }

    @Override
    public ArrayList<TeamOrderBean> get(LoadParam loadParam)
    {
        return super.get(loadParam);
    }

    @Override
    public void refreshResource(LoadParam loadParam)
    {
        super.refreshResource(loadParam);
    }

    @Override
    public boolean isReachBottom(LoadParam loadParam)
    {
        return super.isReachBottom(loadParam);
    }

    @Override
    public TeamOrderBean onParseBean(JSONObject responseObj)
    {

        // Gson fills the bean from the given object by field name, and missing keys stay zero or
        // null.
        TeamOrderBean mTeamOrderBean = new Gson().fromJson(responseObj.toString(),
                TeamOrderBean.class);
        return mTeamOrderBean;
    }

    @Override
    public void release()
    {
        // Once the context is cleared, initDownloadTask on this instance would fail on the null
        // context; getInstance creates a new loader instead.
        mContext = null;
        mRebateRecordFenYeLoader = null;
        super.release();
    }

    @Override
    protected String getPageIndexNameOnWeb()
    {
        return "start_page";
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }


}
