/*
 * Requests a pdd goods link from the goodsUrlgenerate endpoint on app_host, but first checks a
 * per-user authorization flag kept in the "app_info" shared preferences. loadWithParams(Activity,
 * params) reads that flag. If the flag is unset, pddAuth runs a PddAuthLoader and, on the main
 * thread, does one of three things: shows an authorization dialog (bind 0), stores the flag and
 * sends the request (bind 1), or shows a failure toast. The request is built by initDownloadTask,
 * and parse fills the link fields that callers read through the getters once it returns "OK". The
 * flag is only ever written as true here, so once stored the check is skipped for that user id.
 */
package com.lf.coupon.logic.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.user.UserManager;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 在loadWithParams前先判断会员有没有授权，未授权先授权后再loadWithParams
 */
public class PddUrlCallBackLoader extends NetCallbackLoader {
    //网络请求完成的监听器
    private BaseCallBackLoader.LoaderListener mLoaderListener;

    //用于切回主线程处理授权结果
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled from the mobileUrl key of the response data; appWebUrl is then set to the same value.
     */
    private String mobileUrl;
    private String appWebUrl;
    /**
     * Taken from the shortUrl key of the response data.
     */
    private String appWebShortUrl;
    private String url; // 这个是点击跳转拼多多的普通链接


    /**
     * Dialog tag shared by onShow and every onCancel call, so each close targets the dialog this
     * class opened.
     */
    private String TAG_PDD_AUTH="tag_pdd_auth";

    /**
     * The listener stored here is what getLoaderListener hands to the base loader and what
     * showPddAuth notifies. Refresh time is None, and the refresh bean gets the application
     * context.
     */
    public PddUrlCallBackLoader(Context context,BaseCallBackLoader.LoaderListener  loaderListener) {
        super(context);
        this.mLoaderListener=loaderListener;
        NetRefreshBean bean=new NetRefreshBean(NetEnumRefreshTime.None);
        bean.setContext(context.getApplicationContext());
        this.setRefreshTime(bean);
    }

    /**
     * With a user id of, say, 42, the key read is pdd_auth_42. A missing key counts as not
     * authorized and routes the call through pddAuth instead of straight to the inherited
     * loadWithParams(params).
     */
    public void loadWithParams(Activity context, HashMap<String, String> params) {
        SharedPreferences sp = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        boolean status = sp.getBoolean("pdd_auth_" + UserManager.getInstance().getUser().getUser_id(), false);
        if (!status) {
            pddAuth(context,params);
        }else {
            loadWithParams(params);
        }
    }

    /**
     * Reports the load as failed to the listener, using the authorization description as the
     * message, then shows the dialog. Submit opens WebActivity on authUrl and closes the dialog.
     * Cancel and the close icon only close it. The help text opens the help page and leaves the
     * dialog open.
     */
    public void showPddAuth(final Activity context,HashMap<String, String> params, final String authUrl){

        // Any exception thrown by the listener is swallowed, so the dialog is still shown.
        try {
            getLoaderListener().onloadOver(false,context.getString(R.string.pdd_authorize_des),params,this);
        }catch (Exception e){

        }
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_authorize,null);
        CircleImageView iv=customView.findViewById(R.id.fragment_myaccount_login_image);
        Glide.with(context).load(R.drawable.ic_launcher).transform(new CircleImageView.GlideCircleTransform(context)).into(iv);
        TextView tv=customView.findViewById(R.id.dialog_title);
        tv.setText(context.getString(R.string.layout_dialog_pdd_authorize_1));

        tv=customView.findViewById(R.id.dialog_des);
        tv.setText(context.getString(R.string.layout_dialog_pdd_authorize_2));
        tv=customView.findViewById(R.id.dialog_des_help);
        tv.setVisibility(View.VISIBLE);
        // Underlines the help text and smooths its edges so it reads as a link.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);//抗锯齿

        HashMap<Integer, String> map = new HashMap<>();
        map.put(R.id.authorize_cancle, context.getString(R.string.common_cancel));
        map.put(R.id.authorize_submit, context.getString(R.string.layout_dialog_authorize_button_1));
        map.put(R.id.dialog_des_help, context.getString(R.string.layout_dialog_authorize_6));
        map.put(R.id.iv_close, "");

        DialogManager.getDialogManager().onShow(context, customView,map
                , TAG_PDD_AUTH, false, new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View view, String tag) {
                        if(view.getId()==R.id.authorize_submit){
                            Intent intent=new Intent();
                            intent.setClass(context, WebActivity.class);
                            intent.putExtra("url" , authUrl);
                            intent.putExtra("is_need_finish","need");
                            context.startActivity(intent);
                            DialogManager.getDialogManager().onCancel(context,TAG_PDD_AUTH);
                        }else if(view.getId()==R.id.authorize_cancle){
                            DialogManager.getDialogManager().onCancel(context,TAG_PDD_AUTH);
                        }else if(view.getId()==R.id.iv_close){
                            DialogManager.getDialogManager().onCancel(context,TAG_PDD_AUTH);
                        }else if(view.getId()==R.id.dialog_des_help){
                            CouponManager.openHelp(context,context.getString(R.string.url_pdd_login_reason));
                        }
                    }
                });

    }

    /**
     * Runs a PddAuthLoader with an empty parameter map. Its result is posted to mHandler, so
     * toasts, the dialog and the follow-up request all run on the main looper.
     */
    private void pddAuth(final Activity context, final HashMap<String, String> params){
        PddAuthLoader pddAuthLoader = new PddAuthLoader(context, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean status, String result, HashMap<String, String> map, BaseCallBackLoader loader) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status) {
                            // bind 0 shows the dialog with the URL the auth loader returned. bind
                            // 1 stores the flag and sends the original params. Any other value, or
                            // a failed load, only shows a toast and never calls the listener.
                            int bind = ((PddAuthLoader)loader).getBind();
                            if(bind==0){
                                String pddAuthUrl = ((PddAuthLoader)loader).getMobileUrll();
                                showPddAuth(context,params,pddAuthUrl);
                            }else if(bind==1){
                                SharedPreferences sp = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
                                // commit writes synchronously, so the flag is saved before the
                                // request below starts.
                                sp.edit().putBoolean("pdd_auth_" + UserManager.getInstance().getUser().getUser_id(), true).commit();
                                loadWithParams(params);
                            }else {
                                Toast.makeText(context,"数据获取失败",Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context,"数据获取失败",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        pddAuthLoader.loadWithParams(new HashMap<String, String>());
    }

    /**
     * Simple request to app_host plus the goodsUrlgenerate path, with method=select, the app key
     * and the universal params. It uses the cookie file under the app files dir, the same path
     * SearchHotWordsLoader uses.
     */
    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;

        task.mUrl = App.string("app_host") + "/taobao/pdd/goodsUrlgenerate";
        task.addParams("method", "select");
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.addParams("appKey" , App.mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(App.mContext , task);
        return task;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    /**
     * Returns "OK" on status ok, the server message otherwise, and the exception text on any
     * failure. When data is an array its first element is used, so {"status":"ok","data":[{...}]}
     * reads that first object. mobileUrl, url and shortUrl must all be present, because getString
     * throws on a missing key.
     */
    @Override
    public String parse(String data, Object... params) {
        try {
            JSONObject rootJson = new JSONObject(data);
            String status = rootJson.getString("status");
            if("ok".equals(status)){
                Object obj = rootJson.get("data");
                JSONObject jsonData;
                if(obj instanceof JSONObject){
                    jsonData =((JSONObject) obj);
                }else if(obj instanceof JSONArray){
                    jsonData = (JSONObject)((JSONArray)obj).get(0);
                }else {
                    // Any other data shape leaves jsonData null, so the getString below throws and
                    // the catch returns the exception text.
                    jsonData=null;
                }
                mobileUrl = jsonData.getString("mobileUrl");
                url = jsonData.getString("url");
                appWebUrl= mobileUrl;
                appWebShortUrl=jsonData.getString("shortUrl");
                return "OK";
            }else {
                return  rootJson.getString("message");
            }
        } catch (Exception e) {
            Log.i("ccc","Exception  "+e.toString());
            return e.toString();
        }
    }

    /**
     * Null until a parse returns "OK"; after that it equals getAppWebUrl.
     */
    public String getMobileUrll() {
        return mobileUrl;
    }

    public String getAppWebUrl() {
        return appWebUrl;
    }

    public String getAppWebShortUrl() {
        return appWebShortUrl;
    }

    public String getUrl() {
        return url;
    }
}
