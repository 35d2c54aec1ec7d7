/*
 * Pages through goods lists as GoodsBean items, using the request built by
 * GoodsTaskUrl.getNewGoodsTask. onParseBean drops items whose coupons_money is negative.
 * getInstance shares one loader. The paging base class sends the page index and page size as
 * "start_page" and "size". release clears the context and the shared instance, so the next
 * getInstance creates a new loader with the context it is given.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsSortFenyeLoader extends FenYeMapLoader2<GoodsBean> {

    private static NewGoodsSortFenyeLoader mSearchFenyeLoader;
    private Context mContext;

    public static NewGoodsSortFenyeLoader getInstance(Context context) {
        if (mSearchFenyeLoader == null) {
            mSearchFenyeLoader = new NewGoodsSortFenyeLoader(context);
        }
        return mSearchFenyeLoader;
    }

    public NewGoodsSortFenyeLoader(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // Refresh policy Time_Hour with time value 1, bound to the passed context.
        NetRefreshBean mNetRefreshBean = new NetRefreshBean(NetEnumRefreshTime.Time_Hour);
        mNetRefreshBean.setTimeValue(1);
        mNetRefreshBean.setContext(mContext);
        setRefreshTime(mNetRefreshBean);
    }


    @Override
    protected DownloadCheckTask initDownloadTask() {
        // The request comes from GoodsTaskUrl using the stored context, which release sets to
        // null.
        return GoodsTaskUrl.getNewGoodsTask(mContext);
    }

    @Override
    public void loadResource(LoadParam pm) {
        super.loadResource(pm);
    }

    @Override
    public GoodsBean onParseBean(JSONObject json) {
        try {
            // 券后价为负数的商品不显示
            if (json.getDouble("coupons_money") < 0) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSON.parseObject(json.toString(), GoodsBean.class);
    }

    private boolean filter(GoodsBean bean) {
        String coupons = calculateCoupons(bean);
        return coupons == null;
    }

    private String calculateCoupons(GoodsBean bean) {
        //区间金额
        double allMoney;

        int mManIndex = bean.getCoupons_denomination().indexOf("满");
        int mManIndex2 = bean.getCoupons_denomination().indexOf("元");
        int mJianIndex = bean.getCoupons_denomination().indexOf("减");
        int mJianIndex2 = bean.getCoupons_denomination().lastIndexOf("元");
        String allMoneyStr = bean.getCoupons_denomination().substring(mManIndex + 1, mManIndex2);
        String couponsMoneyStr = bean.getCoupons_denomination().substring(mJianIndex + 1, mJianIndex2);
        allMoney = Double.valueOf(allMoneyStr);
        if (bean.getGoods_price() >= allMoney) {
            //优惠券面值
            return couponsMoneyStr;
        }
        return null;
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
