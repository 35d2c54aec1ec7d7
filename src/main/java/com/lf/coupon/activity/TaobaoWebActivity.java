/*
 * Hosts a web page in mWebView and bridges it to native code. The page calls TaobaoJSObject,
 * exposed as myObject, to read the user, ask for login, start authorization or open goods in other
 * shopping apps. Native results go back by loading javascript: URLs that call the page's
 * onLoginCompleted or onTBAuthCompleted. Login and bind outcomes arrive as broadcasts to
 * mReceiver, which is registered in onCreate and unregistered in onDestroy. mHandler and
 * isDialogShowing are shared between the delayed app-opening dialogs and closeWeb.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.user.UserManager;

import java.util.HashMap;

public class TaobaoWebActivity extends WebActivity2 {
    /**
     * An Activity is created on the main thread, so this handler runs posted work on the UI
     * thread, where the WebView must be touched.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    //弹窗是否正在显示
    private boolean isDialogShowing = false;

    /**
     * Each broadcast carries its outcome in the baseloader_status extra. When that extra is absent
     * it reads as false, so the page is told the step failed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean success = intent.getBooleanExtra("baseloader_status", false);
            // A bind result with no taobao_id extra is dropped before the wait dialog is
            // cancelled, so that dialog stays up.
            if (action.equals(UserManager.getInstance(App.mContext).getBindAction())) {//淘宝绑定
                String taobao_id = intent.getStringExtra("taobao_id");
                if (TextUtils.isEmpty(taobao_id))
                    return;

                WaitDialog.cancel(TaobaoWebActivity.this);
                if (success) {
                    // A bind can succeed while the special id is still empty. In that case
                    // authorization starts now, and the page hears back later through
                    // onTBAuthCompleted. Otherwise it is told success at once.
                    if (!UserManager.getInstance().isLogin()) return;

                    String specialId = UserManager.getInstance().getUser().getSpecial_id();
                    if (TextUtils.isEmpty(specialId)) {
                        bindSpecialId(TokenManager.pdumtype);
                    } else {
                        mWebView.loadUrl("javascript:onLoginCompleted('success','1')");
                    }
                } else {
                    // After a failed bind the Alibc session is logged out and both of its
                    // callbacks are ignored. The page then gets the broadcast message, escaped
                    // because it sits inside single quotes.
                    AlibcLogin alibcLogin = AlibcLogin.getInstance();
                    alibcLogin.logout(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int i, String s, String s1) {
                        }

                        @Override
                        public void onFailure(int i, String s) {
                        }
                    });

                    mWebView.loadUrl("javascript:onLoginCompleted('fail','" + escapeJs(intent.getStringExtra("message")) + "')");
                }
            } else if (action.equals(UserManager.getInstance(context).getRegistAndLoginAction())
                    || action.equals(UserManager.getInstance(context).getLoginAction())) {
                // Plain login and register-and-login share one path: only the status chooses
                // between the success and fail calls.
                if (success) {
                    mWebView.loadUrl("javascript:onLoginCompleted('success','1')");
                } else {
                    mWebView.loadUrl("javascript:onLoginCompleted('fail','" + escapeJs(intent.getStringExtra("message")) + "')");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Page scripts reach TaobaoJSObject as window.myObject, and only its @JavascriptInterface
        // methods are callable from JS.
        mWebView.addJavascriptInterface(new TaobaoJSObject(this), "myObject");
        // setMediaPlaybackRequiresUserGesture exists from API 17, so older devices skip it.
        // Passing false lets the page start media without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//针对多视频同时播放只
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // The filter holds exactly the three actions that mReceiver tells apart. The receiver
        // stays registered until onDestroy.
        IntentFilter ift = new IntentFilter();
        ift.addAction(UserManager.getInstance(App.mContext).getBindAction());//淘宝认证
        ift.addAction(UserManager.getInstance(this).getLoginAction());//普通登陆
        ift.addAction(UserManager.getInstance(this).getRegistAndLoginAction());//普通注册登陆
        registerReceiver(mReceiver, ift);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the inherited clipboard check with the "resume" tag on every start, the first start
        // included.
        checkClipBoard("resume");
    }

    /**
     * 打开淘宝弹窗
     *
     * @param mActivity
     * @param goodsId
     * @param id
     */
    public void showOpenTBWaitDialog(final Activity mActivity, final String goodsId, final boolean id) {
        // Shows a wait dialog for 2 seconds and then opens the goods natively. Unlike the
        // two-argument overload, it leaves isDialogShowing untouched and keeps this page open; a
        // true id also shows a hint toast.
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        View content = inflater.inflate(R.layout.layout_open_tb_wait_dialog, null);
        TextView jump_des = (TextView) content.findViewById(R.id.jump_des);
        jump_des.setText(getString(R.string.taobao_open_native_3));
        final Dialog waitDialog = new Dialog(mActivity);
        Window window = waitDialog.getWindow();
        // requestFeature has to come before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable is transparent, so only the inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable());
        waitDialog.setContentView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        waitDialog.setCancelable(true);
        waitDialog.show();

        // If the user cancels the dialog during the 2000 ms, this runnable still runs and opens
        // the goods.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                waitDialog.cancel();

                CouponManager.openTBNativeDetail(TaobaoWebActivity.this, null, goodsId);

                //若是新版本，提示用户点击复制链接
                if (id)
                    Toast.makeText(TaobaoWebActivity.this, "点击“分享”-->“复制链接”", Toast.LENGTH_LONG).show();
            }
        }, 2000);
    }

    /**
     * 打开淘宝弹窗
     *
     * @param mActivity
     * @param goodsId
     */
    public void showOpenTBWaitDialog(final Activity mActivity, final String goodsId) {
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        View content = inflater.inflate(R.layout.layout_open_tb_wait_dialog, null);
        // isDialogShowing stays true through the 2 s delay, so closeWeb ignores close requests
        // until this runnable finishes the activity itself.
        isDialogShowing = true;
        final Dialog waitDialog = new Dialog(mActivity);
        Window window = waitDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        waitDialog.setContentView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        waitDialog.setCancelable(true);
        waitDialog.show();

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isDialogShowing = false;
                waitDialog.cancel();

                CouponManager.openTBNativeDetail(TaobaoWebActivity.this, null, goodsId);

                // This page closes once the native detail has been launched.
                TaobaoWebActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * 淘宝授权
     *
     * @param pdu_type
     */
    private void bindSpecialId(final String pdu_type) {
        // The listener is set on the shared TokenManager before getToken, so this request's
        // callbacks reach this activity. Each callback posts to mHandler so mWebView is used on
        // the UI thread.
        TokenManager.getInstance(this).setmGetTokenListener(new TokenManager.GetTokenListener() {
            @Override
            public void onSuccess() {
                // Token success by itself tells the page nothing. The page is answered only by the
                // bind callbacks or by fail and cancel.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ccc", "bindSpecialId   onSuccess");
                    }
                });
            }

            @Override
            public void onFail() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sends a fixed message and code as the page's onTBAuthCompleted(status,
                        // message, code).
                        mWebView.loadUrl("javascript:onTBAuthCompleted('fail','取消失败','66003')");
                    }
                });
            }

            @Override
            public void onCancle() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:onTBAuthCompleted('fail','取消授权','66000')");
                    }
                });
            }

            @Override
            public void onBindSuccess() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ccc", "bindSpecialId   onBindSuccess");
                        mWebView.loadUrl("javascript:onTBAuthCompleted('success','1')");
                    }
                });

            }

            @Override
            public void onBindFail(final String msg, final String code) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("ccc", "bindSpecialId   onBindFail");
                        // msg and code come from outside, so both are escaped before being placed
                        // in single quotes.
                        mWebView.loadUrl("javascript:onTBAuthCompleted('fail','" + escapeJs(msg) + "','" + escapeJs(code) + "')");
                    }
                });
            }
        });
        // Starts the request for type pdu_type; the outcome comes back only through the listener
        // set above.
        TokenManager.getInstance(this).getToken(this, pdu_type);

    }

    /**
     * 转义放入js单引号字符串中的文本
     */
    private static String escapeJs(String value) {
        // Null turns into the bare text null, which reaches the page as the string 'null'.
        if (value == null) return "null";
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Example: a'b becomes a\'b. Doing the quote first would give a\\'b,
        // which ends the string early.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause and onResume are public from API 11. Pausing stops work such as
        // animations and media while the page is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mWebView != null) {
                mWebView.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mWebView != null) {
                mWebView.onResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // WebView timers are global to every WebView in the app, so resumeTimers restarts them
            // before this view is destroyed.
            mWebView.resumeTimers();
            mWebView.destroy();
        }
        if (mReceiver != null) {
            // Nulling the field stops a second unregister, which would throw for a receiver that
            // is no longer registered.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private class TaobaoJSObject extends WebJavaScriptObject {

        public TaobaoJSObject(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Returns an empty string when nobody is logged in; otherwise the user object
            // serialized to JSON by fastjson.
            String user = "";
            if (UserManager.getInstance().isLogin()) {
                user = JSON.toJSON(UserManager.getInstance().getUser()).toString();
            }

            return user;
        }

        @JavascriptInterface
        public void openTBNativeDetail(final String goodsId, final boolean id) {
            // Takes the three-argument overload, which keeps this page open after the native app
            // is launched.
            showOpenTBWaitDialog(TaobaoWebActivity.this, goodsId, id);
        }

        /**
         * Tag for the login dialog, shared by showLoginDialog and the click listener so both
         * address the same dialog.
         */
        private String DIALOG_TBWEBLOGIN = "dialog_taobao_web_login";

        /**
         * 通知native，显示登陆注册弹窗（显示登陆，取消按钮）
         *
         * @param showDialogLogin
         * @return 返回true 说明弹窗已显示，否则无弹窗显示
         */
        @JavascriptInterface
        public boolean showLoginDialog(boolean showDialogLogin) {
            Log.i("ccc", "showLoginDialog  ");
            // A dialog is shown only when logged out, and the return value tells the page whether
            // one appeared.
            if (!UserManager.getInstance(TaobaoWebActivity.this).isLogin()) {

                LayoutInflater inflater = LayoutInflater.from(TaobaoWebActivity.this);
                View content = inflater.inflate(R.layout.dialog_account_login, null);
                HashMap<Integer, String> params = new HashMap<Integer, String>();

                params.put(R.id.dialog_account_logout_home, getString(R.string.dialog_account_logout_cancel));
                params.put(R.id.dialog_account_logout_login, getString(R.string.layout_rebate_login));

                // The params map puts button texts into the inflated layout by view id: one cancel
                // button and one login button.
                DialogManager.getDialogManager().onShow(TaobaoWebActivity.this, content, params, DIALOG_TBWEBLOGIN, mDialogClickListener);

                return true;

            } else {
                return false;
            }
        }

        /**
         * Cancel closes the dialog and this whole page. Login opens the login screen and closes
         * only the dialog, so the page stays open and mReceiver can catch the login broadcast.
         */
        DialogClickListener mDialogClickListener = new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.dialog_account_logout_home) {
                    DialogManager.getDialogManager().onCancel(TaobaoWebActivity.this, DIALOG_TBWEBLOGIN);
                    finish();

                } else if (view.getId() == R.id.dialog_account_logout_login) {//登陆
                    Intent in = new Intent();
                    // The intent carries only a data URI, so the system resolves the target screen
                    // from the my_url_login string.
                    in.setData(Uri.parse(getString(R.string.my_url_login)));
                    startActivity(in);
                    DialogManager.getDialogManager().onCancel(TaobaoWebActivity.this, DIALOG_TBWEBLOGIN);
                }
            }
        };

        /**
         * 通知native，用户已登陆，进行淘宝授权
         */
        @JavascriptInterface
        public void tbLogin() {
            // Does nothing while logged out, and the page gets no callback in that case.
            if (!UserManager.getInstance().isLogin()) return;

            bindSpecialId(TokenManager.pdumtype);
        }

        /**
         * 通知native,用户已登陆，进行淘宝授权
         */
        @JavascriptInterface
        public void tbAuth(String token) {
            Log.i("ccc", "tbAuth");
            if (!UserManager.getInstance().isLogin()) return;

            // Only the exact token "rid" is passed through as the type; any other value falls back
            // to TokenManager.pdumtype.
            if (token.equals("rid")) {
                bindSpecialId("rid");
            } else
                bindSpecialId(TokenManager.pdumtype);

        }

        /**
         * @param goodsId
         */
        @JavascriptInterface
        public void openTaoBao(String goodsId) {
            // Takes the overload that blocks closeWeb and finishes this page after opening the
            // goods.
            showOpenTBWaitDialog(TaobaoWebActivity.this, goodsId);
        }

        /**
         * 打开拼多多
         *
         * @param mUrl
         */
        @JavascriptInterface
        public void openPdd(String mUrl, String nativeUrl) {
            Log.i("ccc", "mobileUrl   " + mUrl + "   " + nativeUrl);

            // A value without "http" is treated as a goods id and resolved by the server through
            // the private openPdd. A value with "http" is handled directly here.
            if (TextUtils.isEmpty(mUrl)) return;
            if (!mUrl.contains("http")) {
                openPdd(mUrl);
            } else {
                // If the app is installed, nativeUrl is appended to the app scheme prefix.
                // Otherwise mUrl loads in WebActivity. Either branch logs the install state as a
                // stats event.
                if (checkPddInstalledApp(TaobaoWebActivity.this, "com.xunmeng.pinduoduo")) {//判断拼多多是否已安装
                    DataCollect.getInstance(TaobaoWebActivity.this).addEvent(TaobaoWebActivity.this, getString(R.string.statistics_pdd_installed), "install");
                    String apiUrl = "pinduoduo://com.xunmeng.pinduoduo/" + nativeUrl;
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(apiUrl));
                    startActivity(intent);
                } else {
                    DataCollect.getInstance(TaobaoWebActivity.this).addEvent(TaobaoWebActivity.this, getString(R.string.statistics_pdd_installed), "no");
                    Intent intent = new Intent();
                    intent.setClass(TaobaoWebActivity.this, WebActivity.class);
                    intent.putExtra("url", mUrl);
                    startActivity(intent);
                }
            }

        }

        /**
         * 打开京东
         *
         * @param skuId
         * @param mUrl
         */
        @JavascriptInterface
        public void openJingdong(final String skuId, final String mUrl, String goodsId) {
            // A non-empty skuId opens directly. Otherwise the goods is first resolved to a click
            // URL on the server.
            if (!TextUtils.isEmpty(skuId))
                OpenJDManager.getInstance().open(TaobaoWebActivity.this, skuId);
            else
                openJD(mUrl, goodsId);
        }

        /**
         * 打开京东
         *
         * @param goodsId
         * @param mUrl
         */
        private void openJD(String goodsId, String mUrl) {
            // The loader's click URL is handed to OpenJDManager. On failure nothing is opened or
            // shown.
            JDUrlCallBackLoader jdUrlCallBackLoader = new JDUrlCallBackLoader(TaobaoWebActivity.this, new BaseCallBackLoader.LoaderListener() {
                @Override
                public void onloadOver(boolean success, String errorMessage, HashMap<String, String> data, BaseCallBackLoader loader) {
                    if (success) {
                        String mUrl = ((JDUrlCallBackLoader) loader).getClickURL();
                        OpenJDManager.getInstance().open(TaobaoWebActivity.this, mUrl);
                    }
                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("materialId", goodsId);
            // couponUrl is sent only when it is non-empty.
            if (!TextUtils.isEmpty(mUrl)) params.put("couponUrl", mUrl);
            jdUrlCallBackLoader.loadWithParams(params);
        }

        /**
         * 打开拼多多
         *
         * @param mUrl
         */
        private void openPdd(String mUrl) {
            // The loader returns a mobile URL. When the app is installed, that URL's launch_url
            // query value goes after the scheme prefix; otherwise the loader's app web URL opens
            // in WebActivity. On failure nothing is opened.
            PddUrlCallBackLoader pddUrlCallBackLoader = new PddUrlCallBackLoader(TaobaoWebActivity.this, new BaseCallBackLoader.LoaderListener() {
                @Override
                public void onloadOver(boolean success, String msg, HashMap<String, String> data, BaseCallBackLoader loader) {
                    if (success) {
                        PddUrlCallBackLoader mPddUrlCallBackLoader = (PddUrlCallBackLoader) loader;
                        Uri uri = Uri.parse(mPddUrlCallBackLoader.getMobileUrll());
                        if (checkPddInstalledApp(TaobaoWebActivity.this, "com.xunmeng.pinduoduo")) {//判断拼多多是否已安装
                            DataCollect.getInstance(TaobaoWebActivity.this).addEvent(TaobaoWebActivity.this, getString(R.string.statistics_pdd_installed), "install");
                            // getQueryParameter returns the launch_url value already URL-decoded.
                            String apiUrl = "pinduoduo://com.xunmeng.pinduoduo/" + uri.getQueryParameter("launch_url");
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(apiUrl));
                            startActivity(intent);
                        } else {
                            DataCollect.getInstance(TaobaoWebActivity.this).addEvent(TaobaoWebActivity.this, getString(R.string.statistics_pdd_installed), "no");
                            Intent intent = new Intent();
                            intent.setClass(TaobaoWebActivity.this, WebActivity.class);
                            intent.putExtra("url", mPddUrlCallBackLoader.getAppWebUrl());
                            startActivity(intent);
                        }
                    }
                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("goods_id", mUrl);
            pddUrlCallBackLoader.loadWithParams(TaobaoWebActivity.this, params);
        }

        @Override
        @JavascriptInterface
        public void closeWeb() {
            // Ignored while the two-argument showOpenTBWaitDialog counts down, because its
            // runnable finishes the activity itself.
            if (isDialogShowing)
                return;
            else
                finish();
        }
    }

}
