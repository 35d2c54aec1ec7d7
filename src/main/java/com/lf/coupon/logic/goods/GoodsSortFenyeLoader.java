/*
 * Pages through the goods list from the getShopList endpoint using FenYeMapLoader2, sending the
 * page index as "start_page" and the page size as "size". Each JSON item becomes a GoodsBean
 * through fastjson, unless its coupons_money is negative. One shared instance comes from
 * getInstance and is cleared by release.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSortFenyeLoader extends FenYeMapLoader2<GoodsBean> {
    private Context mContext;
    private static GoodsSortFenyeLoader mSearchFenyeLoader;

    public static GoodsSortFenyeLoader getInstance(Context context) {
        if (mSearchFenyeLoader == null) {
            mSearchFenyeLoader = new GoodsSortFenyeLoader(context);
        }
        return mSearchFenyeLoader;
    }

    public GoodsSortFenyeLoader(Context context) {
        super(context);
        this.mContext = context;
        // The refresh policy uses the Server option of NetEnumRefreshTime.
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));

    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getGoodsTask(mContext);
    }

    @Override
    public GoodsBean onParseBean(JSONObject object) {
        try {
            // A negative coupons_money gives null for that item. A missing or non-numeric value
            // only logs the exception, and the item is still parsed.
            if (object.getDouble("coupons_money") < 0.0) {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GoodsBean goodsBean = JSON.parseObject(object.toString(), GoodsBean.class);
        return goodsBean;
    }

    private boolean filter(GoodsBean bean) {
        // True when calculateCoupons returns null, which happens when the price is below the
        // coupon threshold.
        return calculateCoupons(bean) == null;
    }

    /**
     * Reads a denomination such as "满100元减20元". The text between 满 and the first 元 is the
     * threshold ("100"), and the text between 减 and the last 元 is the discount ("20"). With a
     * goods price of 99 it returns null; with 120 it returns "20".
     */
    private String calculateCoupons(GoodsBean bean) {
        String coupRange = null;
        String coupValue = null;

        int coupRangeHead = bean.getCoupons_denomination().indexOf("满");
        int coupRangeTail = bean.getCoupons_denomination().indexOf("元");
        int coupValuHead = bean.getCoupons_denomination().indexOf("减");
        int coupValuTail = bean.getCoupons_denomination().lastIndexOf("元");

        coupRange = bean.getCoupons_denomination().substring(coupRangeHead + 1, coupRangeTail);
        coupValue = bean.getCoupons_denomination().substring(coupValuHead + 1, coupValuTail);

        if (!(bean.getGoods_price() >= Double.valueOf(coupRange))) {
            return null;
        }
        return coupValue;
    }

    @Override
    public void release() {
        super.release();
        // The next getInstance call builds a new loader with the context it is given.
        mContext = null;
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
