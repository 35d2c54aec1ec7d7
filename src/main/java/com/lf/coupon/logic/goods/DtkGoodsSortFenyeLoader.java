/*
 * Pages through goods from the dtkGoodsList path, fifty per page, with an hourly refresh setting.
 * getInstance keeps one shared instance until release, though the constructor is public and can
 * create others. initDownloadTask adds codeVersion, appKey, the user id when a user is logged in,
 * common parameters and the shared cookie file. onParseBean turns each item into a GoodsBean with
 * fastjson and returns null for items whose coupons_money is negative.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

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

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DtkGoodsSortFenyeLoader extends FenYeMapLoader2<GoodsBean> {

    private Context mContext;
    private static DtkGoodsSortFenyeLoader mSearchFenyeLoader;

    public static DtkGoodsSortFenyeLoader getInstance(Context context) {
        if (mSearchFenyeLoader == null) {
            mSearchFenyeLoader = new DtkGoodsSortFenyeLoader(context);
        }
        return mSearchFenyeLoader;
    }

    public DtkGoodsSortFenyeLoader(Context context) {
        super(context);
        // Stored as passed and also given to the refresh bean, so the shared instance holds the
        // first caller's context until release.
        mContext = context;
        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Hour);
        netRefreshBean.setTimeValue(1);//一个小时
        netRefreshBean.setContext(context);
        setRefreshTime(netRefreshBean);

        setPageCount(50);//设置每一页请求的数量
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask loadTask = new DownloadCheckTask();
        loadTask.mIsSimple = true;
        loadTask.mUrl = LocalConsts.HOST + "/taobao/dtk/dtkGoodsList";
        loadTask.addParams("codeVersion", LocalConsts.CODE_VERSION);
        loadTask.addParams("appKey", App.string("appkey"));
        // Login is checked when the task is built, so user_id is sent only if a user is logged in
        // at that moment.
        if (UserManager.getInstance(mContext).isLogin()) {
            loadTask.addParams("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        }
        LoadUtils.addUniversalParam(mContext, loadTask);

        loadTask.cookiePath = App.mContext.getFilesDir()
                + File.separator + "cookie";
        loadTask.cookieStatus = 2;
        return loadTask;
    }

    @Override
    public void loadResource(LoadParam loadParam) {
        super.loadResource(loadParam);
    }


    @Override
    public GoodsBean onParseBean(JSONObject jo) {
        try {
            // Example: coupons_money -5 returns null, while 0 or 12.5 passes through. A missing or
            // non-numeric coupons_money throws JSONException, which is printed, and the item is
            // still parsed.
            if (jo.getDouble("coupons_money") < 0)
                return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSON.parseObject(jo.toString(), GoodsBean.class);

    }

    private boolean filter(GoodsBean goodsBean) {

        return calculateCoupons(goodsBean) == null ;
    }

    private String calculateCoupons(GoodsBean goodsBean){
        int indexMan = goodsBean.getCoupons_denomination().indexOf("满");
        int indexYuan = goodsBean.getCoupons_denomination().indexOf("元");
        int indexJian = goodsBean.getCoupons_denomination().indexOf("减");
        int lastYuan = goodsBean.getCoupons_denomination().lastIndexOf("元");
        String mCoupons = goodsBean.getCoupons_denomination().substring(indexMan + 1, indexYuan);
        String mTotalPrice = goodsBean.getCoupons_denomination().substring(indexJian + 1, lastYuan);

        return goodsBean.getGoods_price() >= Double.valueOf(mCoupons) ? mTotalPrice : null;
    }


    @Override
    public void release() {
        // Clears the static instance as well as mContext, so the next getInstance builds a fresh
        // loader.
        super.release();
        mContext = null;
        mSearchFenyeLoader = null;
    }

    /**
     * Uses the same names as ClipboardSearchLoader: "size" for the page count and "start_page" for
     * the index.
     */
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
