/*
 * Fetches a user's total share reward amount and count with the share-reward task, method
 * getShareMoneyAndNum and the user id given at construction. fastjson maps the reply object to
 * TotalShareRewardBean. Unlike the other loaders here, it has no shared instance: each one is
 * built directly and tied to one user.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;

import org.json.JSONObject;

/**
 * 累计获得感恩金(分享奖励)
 */
public class TotalShareRewardLoader extends BeanNetLoader {

    private Context mContext;
    /**
     * 用戶id
     */
    private String mUser_id;

    public TotalShareRewardLoader(Context context,String user_id) {
        super(context, null);
        this.mContext = context.getApplicationContext();
        this.mUser_id = user_id;

    }

    @Override
    protected DownloadCheckTask initDownloadTask() {

        DownloadCheckTask downloadCheckTask = GoodsTaskUrl.getShareRewardTask(mContext);

        downloadCheckTask.addParams("method", "getShareMoneyAndNum");
        downloadCheckTask.addParams("user_id", mUser_id);

        return downloadCheckTask;
    }

    @Override
    public Object onParseBean(JSONObject object) {

        TotalShareRewardBean totalShareRewardBean = JSON.parseObject(object.toString(), TotalShareRewardBean.class);
        return totalShareRewardBean;
    }

    @Override
    public void release() {
        mContext = null;
        mUser_id = null;
        super.release();
    }

}
