/*
 * Pages through search results from LocalConsts.HOST + "/taobao/search.json" and turns each JSON
 * item into a JDGoodsBean. getInstance hands out one shared instance. The paging base class calls
 * initDownloadTask for the request and sends the page index and page size under "start_page" and
 * "size". It passes each item to onParseBean, and getAction adds "/jd" to the base action. release
 * clears the context and the shared instance, so the next getInstance call builds a new loader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.io.File;

import jd.sdk.tool.bean.JDGoodsBean;

import org.json.JSONObject;

public class JDGoodsSortFenyeLoader extends FenYeMapLoader2<JDGoodsBean> {

    private static JDGoodsSortFenyeLoader mSearchFenyeLoader;
    private Context mContext;

    public static JDGoodsSortFenyeLoader getInstance(Context context) {
        // The context is used only when the instance is created; later calls return the existing
        // loader and ignore their argument.
        if (mSearchFenyeLoader == null) {
            mSearchFenyeLoader = new JDGoodsSortFenyeLoader(context);
        }
        return mSearchFenyeLoader;
    }

    public JDGoodsSortFenyeLoader(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // Refresh policy Time_Hour with time value 1, using the passed context as-is.
        NetRefreshBean mNetRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Hour);
        mNetRefreshBean.setTimeValue(1);
        mNetRefreshBean.setContext(mContext);
        setRefreshTime(mNetRefreshBean);
        // Each page asks for 30 items, sent as the "size" parameter.
        setPageCount(30);
    }

    @Override
    public void loadResource(LoadParam pm) {
        super.loadResource(pm);
    }

    @Override
    public void refreshResource(LoadParam pm) {
        super.refreshResource(pm);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl =  LocalConsts.HOST + "/taobao/search.json";

        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("app_key"));
        task.addParams("isCoupon", "1");
        // user_id is sent only while a user is logged in.
        if (UserManager.getInstance().isLogin()) {
            task.addParams("user_id", UserManager.getInstance().getUser().getUser_id());
        }
        // Any failure while reading team info is swallowed, including a null result or a result
        // that is not a TeamBean, and team_id is then left out. An empty team id is also left out.
        try {
            TeamBean teamBean = (TeamBean) TeamInfoLoader.getInstance(mContext).get();
            if (!TextUtils.isEmpty(teamBean.getTeam_id())) {
                task.addParams("team_id", teamBean.getTeam_id());
            }
        } catch (Exception e) {
        }
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(mContext, task);
        return task;
    }

    @Override
    public JDGoodsBean onParseBean(JSONObject json) {
        try {
            JDGoodsBean ib = JSON.parseObject(json.toString(), JDGoodsBean.class);
            return ib;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    @Override
    public String getAction() {
        // Adding "/jd" gives this loader its own action name, separate from the base one.
        return super.getAction() + "/jd";
    }

    @Override
    public void release() {
        super.release();
        this.mContext = null;
        mSearchFenyeLoader = null;
    }
}
