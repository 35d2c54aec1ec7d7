/*
 * Submits a rebate application and turns the server's JSON reply into one RebateRecord. One shared
 * loader is handed out by getInstance, and its request comes from
 * RebateTaskUrl.getApplyRebateTask. release drops both the context and the shared instance, so the
 * next getInstance call builds a fresh loader.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRebateLoader extends BeanNetLoader{

    private Context mContext;
    private static ApplyRebateLoader mApplyRebateLoader;

    /**
     * The first caller's context is kept. Later calls return the same loader and ignore their
     * context argument until release clears the instance.
     */
    public static ApplyRebateLoader getInstance(Context context) {
        if (mApplyRebateLoader == null) {
            mApplyRebateLoader = new ApplyRebateLoader(context);
        }
        return mApplyRebateLoader;
    }

    private ApplyRebateLoader(Context context) {
        super(context, null);
        mContext = context;
    }

    @Override
    public Object onParseBean(JSONObject jsonObject) {
        // Only eleven fields are filled here. auction_infos stays null, and rebate_money,
        // order_status and the other fields keep their Java defaults.
        RebateRecord rr = new RebateRecord();
        try {
            // Any missing or mistyped key throws here. The catch rethrows it, so the reply counts
            // as a failed parse and no partly filled record is taken for the answer.
            rr.setId(jsonObject.getInt("id"));
            rr.setUser_id(jsonObject.getString("user_id"));
            rr.setOrder_num(jsonObject.getString("order_num"));
            rr.setIcon_url(jsonObject.getString("icon_url"));
            rr.setGoods_name(jsonObject.getString("goods_name"));
            rr.setGoods_price(jsonObject.getDouble("goods_price"));
            rr.setCreate_time(jsonObject.getString("create_time"));
            rr.setUpdate_time(jsonObject.getString("update_time"));
            rr.setStatus(jsonObject.getInt("status"));
            rr.setApp_key(jsonObject.getString("app_key"));
            rr.setFailure_info(jsonObject.getString("failure_info"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        return rr;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        // Builds a new task on every call, so its time parameter is current for each request.
        return RebateTaskUrl.getApplyRebateTask(mContext);
    }

    @Override
    public void release() {
        mContext = null;
        mApplyRebateLoader = null;
        super.release();
    }
}
