/*
 * Pages through goods as PddGoodsBean items. It builds the same request as NewGoodsSortFenyeLoader
 * through GoodsTaskUrl.getNewGoodsTask, but its action gets "/pdd" appended. getInstance shares
 * one loader, and the paging parameters are named "size" and "start_page". release drops the
 * context and the shared instance, so the next getInstance builds a new loader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONObject;

public class PddGoodsSortFenyeLoader extends FenYeMapLoader2<PddGoodsBean> {

    private static PddGoodsSortFenyeLoader mSearchFenyeLoader;
    private Context mContext;

    public static PddGoodsSortFenyeLoader getInstance(Context context) {
        if (mSearchFenyeLoader == null) {
            mSearchFenyeLoader = new PddGoodsSortFenyeLoader(context);
        }
        return mSearchFenyeLoader;
    }

    public PddGoodsSortFenyeLoader(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // Refresh policy Time_Hour with time value 1, using the passed context.
        NetRefreshBean mNetRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Hour);
        mNetRefreshBean.setTimeValue(1);
        mNetRefreshBean.setContext(mContext);
        setRefreshTime(mNetRefreshBean);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getNewGoodsTask(mContext);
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
    public PddGoodsBean onParseBean(JSONObject json) {
        try {
            PddGoodsBean ib = JSON.parseObject(json.toString(), PddGoodsBean.class);
            return ib;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String getAction() {
        // The "/pdd" suffix separates this loader's action from others that share the same
        // request.
        return super.getAction() + "/pdd";
    }

    @Override
    public void release() {
        super.release();
        this.mContext = null;
        mSearchFenyeLoader = null;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
