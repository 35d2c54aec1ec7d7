/*
 * Looks up a goods item by id on one of the platforms "tb", "jd" or "pdd", then either shares it
 * through the current FindCouponBaseActivity or opens a buy path for it. share and buy create a
 * fresh SearchCouponByIdLoader, register mBroadcastReceiver for that loader's action and start
 * loading through loadGoodsBean. The result comes back as a broadcast to onReceive, which
 * unregisters the receiver, checks the goods id against the latest request and dispatches by
 * platform. Buying "tb" opens a detail screen, while "jd" and "pdd" first resolve a link with
 * another asynchronous loader. The instance fields hold the latest request, so each new call
 * replaces the previous one's loader, id, mode and context.
 */
package com.lf.coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lf.activity.view.tools.FindCouponBaseActivity;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;

import java.util.HashMap;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

public class LoadGoodsManager
{
    /**
     * Holds the single instance, created on the first getInstance call.
     */
    private static LoadGoodsManager mLoadGoodsManager;
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    /**
     * The id of the latest request; broadcasts for any other id are ignored.
     */
    private String mCurLoadGoodsId;
    /**
     * Set by whichever of share or buy ran last, and read in onReceive to choose between sharing
     * and buying.
     */
    private boolean isShare;
    /**
     * The context of the latest request. It is used for the wait dialog, for unregistering and for
     * the Activity and FindCouponBaseActivity casts.
     */
    private Context mCurContext;

    private LoadGoodsManager()
    {
    }

    public static LoadGoodsManager getInstance()
    {
        if (mLoadGoodsManager == null)
        {
            mLoadGoodsManager = new LoadGoodsManager();
        }
        return mLoadGoodsManager;

    }


    public void share(Context context,String platform,String goodsId)
    {
        Log.i("ccc","LoadGoodsManager   share");
        isShare = true;
        // The loader must exist before the filter is built, because the filter listens for this
        // loader's action.
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        // mCurContext still holds the previous request's context here, because loadGoodsBean
        // replaces it only afterwards. This unregisters from the old context before registering on
        // the new one.
        unregisterCurReceiver();
        context.registerReceiver(mBroadcastReceiver, intentFilter);
        loadGoodsBean(context,platform,goodsId);
    }

    /**
     * Same sequence as share, except that isShare is false, so a found item leads to the buy path.
     */
    public void buy(Context mContext,String platform,String goodsId)
    {
        isShare = false;
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        unregisterCurReceiver();
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        loadGoodsBean(mContext,platform,goodsId);
    }

    private void loadGoodsBean(Context mContext,String platform,String goodsId)
    {
        Log.i("ccc","LoadGoodsManager   loadGoodsBean");
        mCurLoadGoodsId = goodsId;
        mCurContext = mContext;
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("goods_id", goodsId);
        // Any other platform value adds no platform parameter, but the request is still sent. For
        // "tb" the request also sends has_coupon=false.
        if(platform.equals("tb")){
            loadParam.addParams("platform", "tb");
            loadParam.addParams("has_coupon", "false");
        }else if (platform.equals("jd")){
            loadParam.addParams("platform", "jd");
        }else if (platform.equals("pdd")){
            loadParam.addParams("platform", "pdd");
        }
        // onReceive acts only on broadcasts whose from_where extra equals "order".
        loadParam.addParams("from_where", "order");
        loadParam.addParams(mContext.getString(R.string.position_name), "an_order");

        mSearchCouponByIdLoader.addParam(loadParam);
        mSearchCouponByIdLoader.loadResource();
        // The cast means the context passed to share or buy must be an Activity.
        WaitDialog.show((Activity) mCurContext, "...", true);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(mSearchCouponByIdLoader.getAction()))
            {
                // The dialog is dismissed for every broadcast with this action, before the
                // from_where check.
                WaitDialog.cancel((Activity) mCurContext);
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                String from_where = intent.getStringExtra("from_where");
                if (!TextUtils.isEmpty(from_where) && from_where.equals("order"))
                {
                    // Unregistering on the first matching broadcast means each request is handled
                    // at most once.
                    unregisterCurReceiver();
                    // Contexts of any other type get no share or buy; the method simply returns.
                    if (!(mCurContext instanceof FindCouponBaseActivity))
                    {
                        return;
                    }
                    if (status)
                    {
                        String goodId = intent.getStringExtra("goods_id");
                        // A late response for an earlier goods id is dropped, because only the
                        // latest id is kept.
                        if (goodId != null && goodId.equals(mCurLoadGoodsId))
                        {
                            Object object = mSearchCouponByIdLoader.get();
                            // A null result shows the not-found toast. The instanceof check below
                            // is then false, so nothing else happens.
                            if (object == null)
                            {
                                Toast.makeText(context, "未找到该商品", Toast.LENGTH_SHORT).show();
                            }
                            if (object instanceof JDGoodsBean || object instanceof PddGoodsBean || object instanceof GoodsBean)
                            {
                                // Dispatches on the platform extra from the broadcast, and each
                                // branch casts the loader's result to that platform's bean type.
                                String platform = intent.getStringExtra("platform");
                                if(platform.equals("tb")){
                                    GoodsBean bean = (GoodsBean) mSearchCouponByIdLoader.get();
                                    if (isShare){
                                        ((FindCouponBaseActivity) mCurContext).share(bean);
                                    }else {
                                        buyTb(bean);
                                    }
                                }else if (platform.equals("jd")){
                                    JDGoodsBean bean = (JDGoodsBean) mSearchCouponByIdLoader.get();
                                    if (isShare){
                                        ((FindCouponBaseActivity) mCurContext).shareJD(bean);
                                    }else {
                                        // Parses the first entry in the coupon list as JSON into a
                                        // JDCouponBean and passes its link as the coupon URL. If
                                        // the list is empty or parsing throws, the item opens
                                        // without a coupon.
                                        if(bean.getCouponInfo().getCouponList().size() > 0)
                                        {
                                            try
                                            {
                                                JDCouponBean couponBean = JSON.parseObject(bean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
                                                openJD(bean.getMaterialUrl(), couponBean.getLink(),bean);
                                            } catch (Exception exception)
                                            {
                                                openJD(bean.getMaterialUrl(), null,bean);
                                            }
                                        }else
                                        {
                                            openJD(bean.getMaterialUrl(), null,bean);
                                        }
                                    }
                                }else if (platform.equals("pdd")){
                                    PddGoodsBean bean = (PddGoodsBean) mSearchCouponByIdLoader.get();
                                    // Concatenating with "" turns a null goods_sign into the text
                                    // "null".
                                    if (isShare){
                                        ((FindCouponBaseActivity) mCurContext).sharePdd(bean, bean.getGoods_sign()+"");
                                    }else {
                                        openPdd(mCurContext, bean.getGoods_sign()+"",bean);
                                    }
                                }

                            }
                        }
                    } else
                    {
                        // A failed load shows the same not-found toast as a null result.
                        Toast.makeText(context, "未找到该商品", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }
    };

    private void buyTb(GoodsBean bean)
    {
        CouponManager.openDetainActivity(mCurContext, bean);
    }

    /**
     * Only mCurContext is unregistered. The IllegalArgumentException thrown when the receiver is
     * not registered there is swallowed, so calling this on a first request or twice is harmless.
     */
    private void unregisterCurReceiver()
    {
        if (mCurContext != null)
        {
            try
            {
                mCurContext.unregisterReceiver(mBroadcastReceiver);
            } catch (IllegalArgumentException e)
            {
            }
        }
    }

    private void openPdd(final Context mContext,String goodsSign,PddGoodsBean goodsBean)
    {
        // The listener uses mCurContext rather than the mContext parameter, so it targets
        // whichever request is current when the response arrives. A failed load does nothing.
        PddUrlCallBackLoader callBackLoader = new PddUrlCallBackLoader(mContext, new BaseCallBackLoader.LoaderListener()
        {
            @Override
            public void onloadOver(boolean succ, String message, HashMap<String, String> params, BaseCallBackLoader callBackLoader)
            {
                if(succ)
                {
                    PddUrlCallBackLoader pddUrlCallBackLoader = (PddUrlCallBackLoader) callBackLoader;
                    // If the app package named by the string below is installed, the launch_url
                    // query parameter of the mobile URL is appended to that app's scheme and
                    // opened. Otherwise the web URL is opened in WebActivity.
                    Uri uri = Uri.parse(pddUrlCallBackLoader.getMobileUrll());
                    if (checkPddInstalledApp(mCurContext, "com.xunmeng.pinduoduo"))
                    {
                        String content = "pinduoduo://com.xunmeng.pinduoduo/" + uri.getQueryParameter("launch_url");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
                        mCurContext.startActivity(intent);
                    }else
                    {
                        Intent intent = new Intent();
                        intent.setClass(mCurContext,WebActivity.class);
                        intent.putExtra("url",pddUrlCallBackLoader.getAppWebUrl());
                        mCurContext.startActivity(intent);
                    }
                }

            }
        });
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("goods_id",goodsBean.getGoods_id()+"");
        params.put("goods_sign",goodsBean.getGoods_sign());
        // The position key comes from a string resource, and the value is the bean's promoted
        // position turned into text.
        params.put(mCurContext.getString(R.string.position_name),goodsBean.getPromoted_position()+"");
        callBackLoader.loadWithParams((Activity) mCurContext, params);
    }
    private void openJD(String materialId, String couponUrl,JDGoodsBean bean)
    {
        // On success the click URL is handed to OpenJDManager. A failed load opens nothing.
        JDUrlCallBackLoader jdUrlCallBackLoader = new JDUrlCallBackLoader(mCurContext, new BaseCallBackLoader.LoaderListener()
        {
            @Override
            public void onloadOver(boolean succ, String message, HashMap<String, String> params, BaseCallBackLoader callBackLoader)
            {
                if (succ)
                {
                    String url = ((JDUrlCallBackLoader) callBackLoader).getClickURL();
                    OpenJDManager.getInstance().open(mCurContext, url);
                }
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("materialId", materialId);
        // A null or empty coupon URL leaves the parameter out entirely.
        if (!TextUtils.isEmpty(couponUrl))
        {
            params.put("couponUrl", couponUrl);
        }
        params.put(mCurContext.getString(R.string.position_name),"" + bean.getPromoted_position());
        jdUrlCallBackLoader.loadWithParams(params);
    }
    /**
     * 检查拼多多应用是否安装
     */
    public boolean checkPddInstalledApp(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent. Any
        // RuntimeException is also treated as not installed, and the GET_GIDS flag only affects
        // the returned details.
        PackageManager pckManager = context.getPackageManager();
        boolean isExit = false;
        try {
            pckManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
            isExit = true;

        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            isExit = false;
        }
        return isExit;
    }


}
