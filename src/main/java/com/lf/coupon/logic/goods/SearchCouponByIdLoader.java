/*
 * Loads one goods item by id and turns the response into a bean whose class depends on the
 * "platform" param: "jd" gives JDGoodsBean, "pdd" gives PddGoodsBean, and anything else gives
 * GoodsBean. addParam must be called before loading, because initDownloadTask copies that
 * LoadParam's params into the task and onParseBean reads platform from it. onParse accepts data as
 * an object, or as an array whose first element is used. get returns the stored result only when
 * it is one of those three bean types.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.Result;

import java.util.ArrayList;
import java.util.Map;

import jd.sdk.tool.bean.JDGoodsBean;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 类描述：加载单个商品 （搜索优惠卷）
 */
public class SearchCouponByIdLoader extends BeanNetLoader {

    private Context mContext;
    private LoadParam mLoadParam;

    public SearchCouponByIdLoader(Context context) {
        super(context, null);
        this.mContext = context;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // Starts from the shared new-goods task, then adds each caller param. A null LoadParam or
        // param map leaves the task exactly as GoodsTaskUrl built it.
        DownloadCheckTask task = GoodsTaskUrl.getNewGoodsTask(mContext);
        if (mLoadParam != null && mLoadParam.getParams() != null) {
            for (Map.Entry<String, String> entry : mLoadParam.getParams().entrySet()) {
                task.addParams(entry.getKey(), entry.getValue());
            }
        }
        return task;
    }

    /**
     * Replaces any earlier LoadParam. The same object is read again at parse time, so changing it
     * between load and parse changes the bean class chosen.
     */
    public void addParam(LoadParam mLoadParam) {
        this.mLoadParam = mLoadParam;
    }

    @Override
    public void loadResource() {
        super.loadResource();
    }

    @Override
    public Object onParseBean(JSONObject jsonObject) {
        // The comparison is case-sensitive, so a platform of "JD" falls through to GoodsBean.
        String platform = mLoadParam.getParams().get("platform");
        if (!TextUtils.isEmpty(platform) && platform.equals("jd")) {
            return JSON.parseObject(jsonObject.toString(), JDGoodsBean.class);
        } else if (!TextUtils.isEmpty(platform) && platform.equals("pdd")) {
            return JSON.parseObject(jsonObject.toString(), PddGoodsBean.class);
        } else {
            return JSON.parseObject(jsonObject.toString(), GoodsBean.class);
        }
    }

    @Override
    protected Result<Object> onParse(String data) {
        Result<Object> result = new Result<>();
        // Starts as an empty list. If data is the text "null", mBean stays that way while success
        // is still reported, and get then returns null.
        result.mBean = new ArrayList<>();
        try {
            JSONObject rootJson = new JSONObject(data);
            String status = rootJson.getString("status");
            if ("ok".equals(status)) {
                String sdata = rootJson.getString("data");
                Log.i("ccc", "onParse  dataString " + sdata);
                if (!"null".equals(sdata)) {
                    try {
                        result.mBean = onParseBean(rootJson.getJSONObject("data"));
                    } catch (JSONException e) {
                        // data 也可能是数组，取第一个元素
                        result.mBean = onParseBean((JSONObject) rootJson.getJSONArray("data").get(0));
                    }
                }
                result.mIsSuccess = true;
            } else {
                result.mIsSuccess = false;
                result.mMessage = rootJson.getString("message");
            }
        } catch (Exception e) {
            result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object get() {
        // Every branch returns the same super.get(); the checks only filter out other types, such
        // as the initial empty list.
        if (super.get() instanceof GoodsBean) {
            return  super.get();
        } else if (super.get() instanceof JDGoodsBean) {
            return super.get();
        } else if (super.get() instanceof PddGoodsBean) {
            return super.get();
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
    }
}
