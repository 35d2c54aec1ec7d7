/*
 * Builds DownloadCheckTask objects for the goods-related endpoints; each builder returns a new
 * task and starts no download. Every builder sets mIsSimple and a URL under LocalConsts.HOST. All
 * except getClassificationTask also add codeVersion "1", the appkey string resource and the
 * LoadUtils universal parameters, and use the "cookie" file in the app's files directory with
 * cookieStatus 2. The loaders shown call getGoodsTask, getHomeClassificationTask and
 * getGoodsTradeTask from initDownloadTask.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import java.io.File;

/**
 *  商品的URL请求
 */
public class GoodsTaskUrl {

    /**
     * 获取商品分类列表
     *
     * @return
     */
    public static DownloadCheckTask getClassificationTask() {
        // This task has no common parameters, no cookie settings and no context parameter.
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/AppConfig/classes.json";
        return task;
    }

    /**
     * 组装请求商品的请求地址
     *
     * @return
     */
    public static DownloadCheckTask getGoodsTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/getShopList.json";
        // codeVersion and appKey are added before the universal parameters.
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);

        // The cookie path comes from App.mContext rather than the context argument, so
        // App.mContext must be set before any builder runs.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 最新商品的URL请求（加了5个参数）
     *
     * @return
     */

    public static DownloadCheckTask getNewGoodsTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/search.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        // Beyond the common parameters, this adds has_coupon "true", adzone_id and, for a
        // logged-in user, user_id.
        task.addParams("has_coupon", "true");
        // adzone_id is the last underscore-separated part of the ali_pid resource. For "a_b_c" it
        // is "c"; a value with no underscore is sent whole.
        String []spite = App.string("ali_pid").split("_");
        task.addParams("adzone_id", spite[spite.length - 1]);
        // When no user is logged in, the request is sent without user_id.
        if(UserManager.getInstance(context).isLogin()) {
            task.addParams("user_id", UserManager.getInstance(context).getUser().getUser_id());
        }
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);

        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 获取淘宝客推荐的商品列表
     *
     * @return
     */
    public static DownloadCheckTask getRecommendTaoBaoKeTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Same parameter set as getGoodsTask; only the endpoint path differs.
        task.mUrl = LocalConsts.HOST + "/taobao/getShopListByTbk.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 查询优惠券的有效期
     *
     * @param context
     * @return
     */
    public static DownloadCheckTask getCouponPeriodTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Same parameter set as getGoodsTask; only the endpoint path differs.
        task.mUrl = LocalConsts.HOST + "/taobao/shopCouponInvalid.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 统计优惠券点击次数
     *
     * @param context
     * @return
     */
    public static DownloadCheckTask getCouponActionTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // This path is under /statistics rather than /taobao; the parameters match the other
        // builders.
        task.mUrl = LocalConsts.HOST + "/statistics/taobaoUserActionStatistic.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 获取首页分类数据
     *
     * @param context
     * @return
     */
    public static DownloadCheckTask getHomeClassificationTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // HomeClassificationLoader builds its paged requests from this task.
        task.mUrl = LocalConsts.HOST + "/taobao/shopHomePage.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 统计淘宝帐号是否绑定
     *
     * @param context
     * @return
     */
    public static DownloadCheckTask getGoodsTradeTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // GoodsTradeLoader uses this task, and its parse reduces the reply to "OK" or an empty
        // string.
        task.mUrl = LocalConsts.HOST + "/taobao/shopRebateUserBind.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 根据商品id请求商品的URL请求
     *
     * @param context
     * @return
     */
    public static DownloadCheckTask getCouponById(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // The returned task carries no goods id parameter of its own.
        task.mUrl = LocalConsts.HOST + "/taobao/getShopByGoodsId.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * 统计分享次数结口
     *
     * @param context
     * @return
     */
    public static DownloadCheckTask getShareRewardTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // Same parameter set as getGoodsTask; only the endpoint path differs.
        task.mUrl = LocalConsts.HOST + "/taobao/shopShare.json";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        //添加通用参数
        LoadUtils.addUniversalParam(context, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

}
