/*
 * Runs a login screen that offers WeChat or QQ authorization and one-tap phone login through
 * JVerificationInterface, then finishes the flow by reacting to broadcasts from UserManager and
 * TeamInfoLoader. A WeChat authorization first calls loginByWechat and keeps the authorized
 * profile in mPlatformAuthUser and in UserManager. If that login broadcast reports failure, the
 * screen falls into one-tap login, where the verified phone is either checked for an existing
 * WeChat binding or registered and logged in directly. After a phone login, a WeChat profile that
 * is not yet bound is bound automatically, and the bind result decides whether profile info is
 * uploaded silently or a dialog asks first. The team-info broadcast is the final step: it may open
 * invite-code binding and then closes the page.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiguang.auth.JverificationViewManager;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.logic.account.verify.LoginTokenVerifyLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 新的登录页
 */
public class UserLoginActivityWx extends BaseTitleActivity2 implements UMAuthListener {


    /**
     * Supplies the full-screen portrait UI config for the one-tap page; it is created in onCreate,
     * before any click can reach jverification.
     */
    private JverificationViewManager mJverificationViewManager;//一键登录

    /**
     * check login
     *
     * @param context context
     * @param from    登陆页标记
     * @return true : 登陆
     */
    public static boolean checkLogin(Context context, String from) {
        // Returns true with no side effect when already logged in. Otherwise it starts whatever
        // activity resolves the login URL resource formatted with from as its single argument, and
        // returns false so the caller can stop.
        if (UserManager.getInstance().isLogin()) {
            return true;
        }
        Intent api = new Intent();
        api.setData(Uri.parse(String.format(context.getString(com.my.app.R.string.my_url_login_from), from)));
        context.startActivity(api);
        return false;
    }


    /**
     * One receiver handles every action registered in onCreate. Each branch compares the action
     * with the strings exposed by UserManager and TeamInfoLoader, and status comes from the
     * baseloader_status extra, which defaults to false when absent.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);

            // When the activity is no longer alive, only the register-and-login result is handled:
            // success, or a failure message containing the checked phrase, closes it. The return
            // below drops every other broadcast, so no dialogs are shown on a dead screen.
            if (!getIsAlive()) {
                if (action.equals(UserManager.getInstance(context).getRegistAndLoginAction())) {
                    if (status) {
                        try {
                            finish();
                        } catch (Exception e) {
                            //ignore
                        }
                    } else {
                        String message = intent.getStringExtra("message");
                        if (!TextUtils.isEmpty(message) && message.contains("禁止登陆")) {
                            finish();
                            return;
                        }
                    }
                }
                return;
            }


            // This is the result of the loginByWechat call made in onComplete.
            if (action.equals(UserManager.getInstance(context).getLoginAction())) {
                WaitDialog.cancel(UserLoginActivityWx.this);
                if (status) {//微信登录成功
                    // After a successful WeChat login, team info loading starts, a success event
                    // is logged and the page closes.
                    TeamInfoLoader.getInstance(App.mContext).loadResource();
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_success), "success");
                    finish();

                } else {//微信登录失败
                    // A failure message containing the checked phrase closes the page. Any other
                    // failure falls back to one-tap login; onComplete has already set
                    // mPlatformAuthUser, so that flow checks the phone for an existing WeChat
                    // binding before logging in.
                    String message = intent.getStringExtra("message");
                    if (!TextUtils.isEmpty(message) && message.contains("禁止登陆")) {
                        finish();
                        return;
                    }
                    WaitDialog.cancel(UserLoginActivityWx.this);
                    UserManager.getInstance().canRegist("phone");

                    // jverification never reads its view argument, so the view passed here only
                    // satisfies the signature.
                    jverification(findViewById(R.id.login_text_platform_login));

                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_success_phone), "begin");
                }
            } else if (action.equals(UserManager.getInstance(context).getRegistAndLoginAction())) {
                // This is the outcome of registAndLoginByVerifyToken, which loginByPhone starts;
                // the non-cancelable wait dialog shown during one-tap is closed here.
                WaitDialog.cancel(UserLoginActivityWx.this);
                if (status) {//登录成功
                    User user = UserManager.getInstance(App.mContext).getUser();
                    // Binding is attempted only when both openid and unionid were captured. The
                    // bind result then comes back as the bind-action broadcast, which decides on
                    // team loading itself; that is why team info is loaded here only on the other
                    // paths.
                    if (UserManager.getInstance().getPlatformAuthUser() != null && TextUtils.isEmpty(user.getWechat())) {//微信授权成功，手机号登录成功，未绑定则自动绑定微信
                        User platformAuthUser = UserManager.getInstance().getPlatformAuthUser();
                        String unionid = platformAuthUser.getUnionid();
                        if (!TextUtils.isEmpty(platformAuthUser.getWechat()) && !TextUtils.isEmpty(platformAuthUser.getUnionid())) {
                            UserManager.getInstance().bindWechat(platformAuthUser.getWechat(), platformAuthUser.getUnionid(), platformAuthUser.getName(), true);
                            DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_success_phone_bind), "auto");
                        } else {
                            TeamInfoLoader.getInstance(App.mContext).loadResource();
                        }
                    } else {
                        TeamInfoLoader.getInstance(App.mContext).loadResource();
                    }

                    // Success events are recorded on every success path. The page stays open here
                    // and is closed later by the bind or team-info branch.
                    DataCollect.getInstance(App.mContext).addEvent(context, "login", "login_success");
                    DataCollect.getInstance(App.mContext).onceEvent(context, "login_success");
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_login_success));
                } else {
                    // On failure, a message containing the checked phrase closes the page.
                    // Otherwise the fail dialog shows the second description text; its button
                    // opens UserLoginActivity and closes this page.
                    String message = intent.getStringExtra("message");
                    Log.i("url", "error_msg    " + message);
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_login_err), "error_msg:" + message);
                    if (!TextUtils.isEmpty(message) && message.contains("禁止登陆")) {
                        finish();
                        return;
                    }
                    showVerifyLoginFailDialog(getString(R.string.verify_login_fail_des_2));
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, "login", "login_failed_" + intent.getStringExtra("message"));
                    return;
                }
            } else if (action.equals(UserManager.getInstance(context).getBindAction())) {//绑定微信成功后，判断是否用户信息为空，如果空则提醒上传信息，否则首页刷新团队信息
                // A failed bind still loads team info, so the flow reaches the closing team-info
                // branch. A success broadcast without a wechat extra closes the page directly.
                if (!status) {
                    TeamInfoLoader.getInstance(App.mContext).loadResource();
                    return;
                }
                String wechat = intent.getStringExtra("wechat");
                if (TextUtils.isEmpty(wechat)) {//未绑定成功
                    finish();
                    return;
                }
                User userBind = UserManager.getInstance(App.mContext).getUser();//获得绑定微信之后的user
                if (userBind == null) return;

                // Upload happens without asking only when all five fields are empty. One filled
                // field is enough to route to showUploadWxInfoDialog, where both buttons load team
                // info and close the page.
                if (TextUtils.isEmpty(userBind.getRealName()) && TextUtils.isEmpty(userBind.getIcon_url()) && TextUtils.isEmpty(userBind.getGender()) && TextUtils.isEmpty(userBind.getProvince()) && TextUtils.isEmpty(userBind.getCity())) {//一个用户信息都没有则填充用户信息
                    UserManager.getInstance().uploadUserInfo();
                    TeamInfoLoader.getInstance(App.mContext).loadResource();
                } else {//有一个用户信息有则提醒补充用户信息
                    showUploadWxInfoDialog();
                }

            } else if (action.equals(UserManager.getInstance(context).getUserInfoAction())) {
                // This is the reply to loadUserInfoByPhone, which one-tap sends only when a
                // platform profile exists. Status false means no account exists for the phone, so
                // loginByPhone registers and logs in; an account that already has a wechat value
                // gets the confirmation dialog instead.
                String phone = intent.getStringExtra("phone");
                if (status) {//用户存在，判断是否绑定微信
                    User userByPhone = UserManager.getInstance(context).getUserInfoByPhone(phone);
                    if (TextUtils.isEmpty(userByPhone.getWechat())) {//手机号用户，用户未绑定，则登录
                        loginByPhone(phone);
                    } else {//如果绑定则弹出提示框
                        WaitDialog.cancel(UserLoginActivityWx.this);
                        showHaveBindWxDialog(phone);
                    }
                } else {//用户未存在，直接登录
                    UserLoginActivityWx.this.loginByPhone(phone);
                }
            } else if (action.equals(TeamInfoLoader.getInstance(App.mContext).getAction())) {//团队信息加载后检查邀请码绑定并关闭页面
                // Both paths call finish, so the screen does not stay open after team info
                // arrives, even if invite binding throws.
                try {
                    autoBindInviteCode();
                    UserLoginActivityWx.this.finish();
                } catch (Exception e) {
                    UserLoginActivityWx.this.finish();
                }

            }
        }
    };
    /**
     * Main-looper handler that posts the no-argument showVerifyLoginFailDialog onto the UI thread,
     * whichever thread the SDK callback arrives on.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onComplete for both WeChat and QQ. When it is non-null, one-tap checks the phone
     * before logging in, and all three hand-offs to UserLoginActivity pass it as JSON in the data
     * extra.
     */
    private User mPlatformAuthUser;//保存微信的user信息，一键登录使用


    /**
     * Tags passed to DialogManager so that onCancel can dismiss the matching dialog.
     */
    private static String DIALOG_HAVE_BIND_WX = "dialog_have_bind_wx";
    private static String DIALOG_VERIFY_FAIL = "dialog_verify_login_fail";

    /**
     * The empty body turns the base class's clipboard check into a no-op on this screen.
     */
    @Override
    protected void checkClipBoard(String to) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wx_login);


        mJverificationViewManager = new JverificationViewManager(this);
        // Listens for five actions. From TIRAMISU on, the receiver is registered as not exported,
        // so only the app's own broadcasts reach it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserManager.getInstance(this).getLoginAction());
        intentFilter.addAction(UserManager.getInstance(this).getRegistAndLoginAction());
        intentFilter.addAction(UserManager.getInstance(this).getUserInfoAction());
        intentFilter.addAction(UserManager.getInstance(this).getBindAction());
        intentFilter.addAction(TeamInfoLoader.getInstance(this).getAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }


        ((MyApplication) getApplication()).setIsNeedLoadTeamInfo_jverification(false);//等待用户登录之后在load团队信息

        // Clears a profile left over from an earlier screen, so that the register-and-login branch
        // cannot bind a stale WeChat account.
        UserManager.getInstance().setPlatformAuthUser(null);//清除第三方登陆信息


        // A non-empty invite_code extra is handed to UserManager; autoBindInviteCode reads the
        // same extra again later.
        String invite_code = getIntent().getStringExtra("invite_code");
        if (!TextUtils.isEmpty(invite_code)) UserManager.getInstance().setInvite_code(invite_code);


        // When one-tap is unavailable, the button label switches to phone login, and jverification
        // will open UserLoginActivity instead.
        if (!JVerificationInterface.checkVerifyEnable(this)) {//不支持一键登录
            ((TextView) findViewById(R.id.login_text_platform_login)).setText(getString(R.string.login_by_phone));//手机号登录
            DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_phone_type), "code");
        } else {
            DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_phone_type), "auto");
        }

        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, "show_login", getIntent().getStringExtra("from"));
        DataCollect.getInstance(App.mContext).addEvent(this, "login", "show_login");//统计点


        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_open), "show_login");
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {
        // Restores the app flag cleared in onCreate and unregisters the receiver; exceptions from
        // either step are swallowed.
        super.onDestroy();
        try {
            ((MyApplication) getApplication()).setIsNeedLoadTeamInfo_jverification(true);
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            //ignore
        }
    }


    /**
     * 微信登录
     *
     * @param view
     */
    public void loginWechat(View view) {
        // The cancelable wait dialog is closed by onError, onCancel or the login broadcast, not by
        // onComplete. The keys from SoftwareData.getMetaData are set on PlatformConfig before
        // getPlatformInfo, which reports back through this activity's UMAuthListener methods.
        WaitDialog.show(this, "", true);
        PlatformConfig.setWeixin(SoftwareData.getMetaData("wxappid", this), SoftwareData.getMetaData("wxsecret", this));
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_click_wx), "wechat");
    }

    /**
     * 一键登录验证
     */
    public void jverification(View view) {

        // Entry point both for the button and for the WeChat-login failure fallback.
        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_click_auto), "auto");
        if (!JVerificationInterface.checkVerifyEnable(this)) {//不支持一键登录
            // Without one-tap support, hands off to UserLoginActivity and leaves this page open.
            Intent intent = new Intent(this, UserLoginActivity.class);
            if (mPlatformAuthUser != null) {
                intent.putExtra("data", new Gson().toJson(mPlatformAuthUser));
            }
            startActivity(intent);
        } else {
            DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_begin), "begin");

            WaitDialog.show(this, "", true);
            // The agreement page intent goes into the one-tap UI config, so that page opens
            // WebActivity with the agreement URL built from two string resources.
            Intent pro = new Intent(this, WebActivity.class);
            pro.putExtra("url", getString(R.string.org_url) + getString(R.string.org_url_agreement));

            JVerificationInterface.setCustomUIWithConfig(mJverificationViewManager.getFullScreenPortraitConfig(this, getString(R.string.app_name), pro));
            JVerificationInterface.loginAuth(this, new VerifyListener() {
                @Override
                public void onResult(int code, final String content, String operator) {
                    String message = "operator=" + operator + ",code=" + code + "\ncontent=" + content;
                    // Only code 6000 counts as success. content then carries the login token,
                    // which LoginTokenVerifyLoader sends as loginToken to resolve the phone
                    // number.
                    if (code == 6000) {
                        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_success));
                        BaseCallBackLoader.LoaderListener mListener = new BaseCallBackLoader.LoaderListener() {
                            @Override
                            public void onloadOver(boolean success, String msg, HashMap<String, String> id, BaseCallBackLoader ser) {
                                if (success) {
                                    // The loader passed back is the LoginTokenVerifyLoader created
                                    // below, so the cast holds.
                                    String phone = ((LoginTokenVerifyLoader) ser).getPhone();
                                    if (!TextUtils.isEmpty(phone)) {
                                        WaitDialog.cancel(UserLoginActivityWx.this);
                                        // Swaps the cancelable wait dialog for a non-cancelable
                                        // one while the phone is checked or logged in; the
                                        // receiver cancels it once the result arrives.
                                        WaitDialog.show(UserLoginActivityWx.this, "", false);
                                        /**
                                         * 如果是第三方授权后进来的，则需要判断手机号是否重复
                                         */
                                        if (mPlatformAuthUser != null) {
                                            UserManager.getInstance().loadUserInfoByPhone(phone);
                                        } else {
                                            loginByPhone(phone);
                                        }

                                        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_load), "success");
                                    } else {
                                        WaitDialog.cancel(UserLoginActivityWx.this);
                                        showVerifyLoginFailDialog();
                                        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_load), "phone_empty");
                                    }
                                } else {
                                    WaitDialog.cancel(UserLoginActivityWx.this);
                                    showVerifyLoginFailDialog();
                                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_load), "loadfail");
                                }
                            }
                        };
                        LoginTokenVerifyLoader loader = new LoginTokenVerifyLoader(UserLoginActivityWx.this, mListener);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("loginToken", content);
                        loader.loadWithParams(params);
                    } else if (code == 6002) {
                        WaitDialog.cancel(UserLoginActivityWx.this);
                        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_err), "code:" + code);

                    } else {
                        WaitDialog.cancel(UserLoginActivityWx.this);
                        showVerifyLoginFailDialog();

                        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_err), "code:" + code);

                    }
                }
            });
        }

    }

    /**
     * 手机号一键登录，注册+登录
     *
     * @param phone
     */
    private void loginByPhone(final String phone) {
        //获取一键登陆token
        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_login));
        // Requests a token with a 5000 ms timeout. Only result 2000 proceeds, sending phone and
        // token to registAndLoginByVerifyToken, whose outcome arrives as the register-and-login
        // broadcast.
        JVerificationInterface.getToken(UserLoginActivityWx.this, 5000, new VerifyListener() {
            @Override
            public void onResult(int i, String content, String operator) {
                if (i == 2000) {
                    UserManager.getInstance().registAndLoginByVerifyToken(phone, content);
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_login_statue), "begin");
                } else {
                    showVerifyLoginFailDialog();
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_login_statue), "err:code" + i);
                }
            }
        });
    }

    /**
     * Posts through the main handler so that SDK callbacks on any thread can call it, and uses the
     * default description text.
     */
    private void showVerifyLoginFailDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showVerifyLoginFailDialog(getString(R.string.verify_login_fail_des));
            }
        });
    }

    /**
     * 一键登录失败弹出框
     */
    private void showVerifyLoginFailDialog(String s) {
        Log.i("ccc", "showVerifyLoginFailDialog  ");
        // Hides the cancel button. Submit opens UserLoginActivity with any platform profile and
        // closes this page; the close icon only dismisses the dialog.
        View contentView = LayoutInflater.from(UserLoginActivityWx.this).inflate(R.layout.dialog_fail_close, null);
        TextView tvTitle = contentView.findViewById(R.id.dialog_title);
        tvTitle.setText(getString(R.string.verify_login_fail));
        TextView tvDesc = contentView.findViewById(R.id.dialog_des);
        tvDesc.setText(s);
        contentView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        // Maps each clickable view id to a string for DialogManager; the close icon's string is
        // empty.
        HashMap<Integer, String> ids = new HashMap<>();
        ids.put(R.id.authorize_submit, getString(R.string.verify_login_fail_btn));
        ids.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(UserLoginActivityWx.this, contentView, ids, DIALOG_VERIFY_FAIL, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                // 弹窗提示，手机号登录或关闭
                if (view.getId() == R.id.authorize_submit) {//手机号登录
                    Intent intent = new Intent(UserLoginActivityWx.this, UserLoginActivity.class);
                    if (mPlatformAuthUser != null) {
                        intent.putExtra("data", new Gson().toJson(mPlatformAuthUser));
                    }
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_VERIFY_FAIL);

                    finish();

                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_VERIFY_FAIL);

                }
            }
        });
    }

    /**
     * Tag for the profile-upload dialog.
     */
    private String DIALOG_UPLOAD_WX_INFO = "dialog_upload_wx_info";

    private void showUploadWxInfoDialog() {
        // Both buttons load team info and finish the page; only submit uploads user info first.
        View contentView = LayoutInflater.from(UserLoginActivityWx.this).inflate(R.layout.dialog_fail_close, null);
        TextView tvTitle = contentView.findViewById(R.id.dialog_title);
        tvTitle.setText(getString(R.string.login_info_upload));
        TextView tvDesc = contentView.findViewById(R.id.dialog_des);
        tvDesc.setText(getString(R.string.login_info_upload_wx_des));
        contentView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        HashMap<Integer, String> ids = new HashMap<>();
        ids.put(R.id.authorize_submit, getString(R.string.login_info_upload_btn));
        ids.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(UserLoginActivityWx.this, contentView, ids, DIALOG_UPLOAD_WX_INFO, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.authorize_submit) {
                    UserManager.getInstance().uploadUserInfo();//上传用户信息
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_UPLOAD_WX_INFO);

                    TeamInfoLoader.getInstance(App.mContext).loadResource();
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wxinfo_dialog), "refresh");
                    finish();

                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_UPLOAD_WX_INFO);
                    TeamInfoLoader.getInstance(App.mContext).loadResource();
                    DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wxinfo_dialog), "cancel");
                    finish();

                }
            }
        });
        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wxinfo_dialog), "show");

    }


    /**
     * 手机号已经绑定微信，重新绑定的话提示一下
     */
    private void showHaveBindWxDialog(final String phone) {
        // Shown when the phone's account already has a WeChat binding. Submit continues with
        // loginByPhone for the same phone; cancel goes to UserLoginActivity with the profile and
        // closes this page; the close icon only dismisses, and the wait dialog was already
        // cancelled by the caller.
        View contentView = LayoutInflater.from(UserLoginActivityWx.this).inflate(R.layout.dialog_fail_close, null);
        TextView title = contentView.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.login_wx_binded_title));
        TextView tvDesc = contentView.findViewById(R.id.dialog_des);
        tvDesc.setText(getString(R.string.login_wx_binded_message));
        HashMap<Integer, String> ids = new HashMap<>();
        ids.put(R.id.authorize_submit, getString(R.string.login_phone_binded_ok));
        ids.put(R.id.authorize_cancle, getString(R.string.login_phone_binded_cancel));
        ids.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(UserLoginActivityWx.this, contentView, ids, DIALOG_HAVE_BIND_WX, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                // 弹窗提示，继续登录或手机号登录
                if (view.getId() == R.id.authorize_submit) {
                    loginByPhone(phone);
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_HAVE_BIND_WX);

                } else if (view.getId() == R.id.authorize_cancle) {
                    Intent intent = new Intent(UserLoginActivityWx.this, UserLoginActivity.class);
                    if (mPlatformAuthUser != null) {
                        intent.putExtra("data", new Gson().toJson(mPlatformAuthUser));
                    }
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_HAVE_BIND_WX);

                    finish();
                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_HAVE_BIND_WX);

                }
            }
        });

        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_verification_loginerr));
    }


    /**
     * 登录QQ
     *
     * @param view
     */
    public void loginQQ(View view) {

        // Runs the same flow as loginWechat, with QQ keys and without an analytics event.
        WaitDialog.show(this, "", true);
        PlatformConfig.setQQZone(SoftwareData.getMetaData("qqappid", this), SoftwareData.getMetaData("qqappkey", this));
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);

    }


    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.i("ccc", "onStart  " + share_media);
    }

    @Override
    public void onComplete(SHARE_MEDIA media, int i, Map<String, String> data) {
        try {
            if (SHARE_MEDIA.WEIXIN == media) {//微信登陆
                // unionid falls back to uid when it is empty. loginByWechat is sent before the
                // profile is built, and its result comes back as the login-action broadcast.
                String unionid = data.get("unionid");
                if (TextUtils.isEmpty(unionid)) unionid = data.get("uid");
                String openid = data.get("openid");//微信的

                /**
                 * 微信授权直接登录，登录失败则转入手机号一键登录
                 */
                UserManager.getInstance().loginByWechat(openid, unionid);
                mPlatformAuthUser = new User();
                mPlatformAuthUser.setUnionid(unionid);
                mPlatformAuthUser.setWechat(openid);
                // The name prefers screen_name over name, and the icon prefers profile_image_url
                // over iconurl; each field is set only when non-empty.
                if (!TextUtils.isEmpty(data.get("screen_name"))) {
                    mPlatformAuthUser.setName(data.get("screen_name"));
                } else if (!TextUtils.isEmpty(data.get("name"))) {
                    mPlatformAuthUser.setName(data.get("name"));
                }
                if (!TextUtils.isEmpty(data.get("profile_image_url"))) {
                    mPlatformAuthUser.setIcon_url(data.get("profile_image_url"));
                } else if (!TextUtils.isEmpty(data.get("iconurl"))) {
                    mPlatformAuthUser.setIcon_url(data.get("iconurl"));
                }
                // A gender equal to one of two fixed strings becomes "1" or "2"; any other value
                // leaves gender unset.
                if ("\u7537".equals(data.get("gender"))) {
                    mPlatformAuthUser.setGender("1");
                } else if ("\u5973".equals(data.get("gender"))) {
                    mPlatformAuthUser.setGender("2");
                }
                if (!TextUtils.isEmpty(data.get("province"))) {
                    mPlatformAuthUser.setProvince(data.get("province"));
                }
                if (!TextUtils.isEmpty(data.get("city"))) {
                    mPlatformAuthUser.setCity(data.get("city"));
                }
            } else if (SHARE_MEDIA.QQ == media) {//qq授权登录
                // openid falls back to uid before loginByQQ. The stored QQ value, however, is read
                // from openid alone.
                String openid = data.get("openid");//qq的
                if (TextUtils.isEmpty(openid)) openid = data.get("uid");//qq的
                UserManager.getInstance().loginByQQ(openid);
                mPlatformAuthUser = new User();
                mPlatformAuthUser.setQq(data.get("openid"));
                if (!TextUtils.isEmpty(data.get("screen_name"))) {
                    mPlatformAuthUser.setName(data.get("screen_name"));
                } else if (!TextUtils.isEmpty(data.get("name"))) {
                    mPlatformAuthUser.setName(data.get("name"));
                }
                if (!TextUtils.isEmpty(data.get("profile_image_url"))) {
                    mPlatformAuthUser.setIcon_url(data.get("profile_image_url"));
                } else if (!TextUtils.isEmpty(data.get("iconurl"))) {
                    mPlatformAuthUser.setIcon_url(data.get("iconurl"));
                }
                if ("\u7537".equals(data.get("gender"))) {
                    mPlatformAuthUser.setGender("1");
                } else if ("\u5973".equals(data.get("gender"))) {
                    mPlatformAuthUser.setGender("2");
                }
                if (!TextUtils.isEmpty(data.get("province"))) {
                    mPlatformAuthUser.setProvince(data.get("province"));
                }
                if (!TextUtils.isEmpty(data.get("city"))) {
                    mPlatformAuthUser.setCity(data.get("city"));
                }
            }
            // Publishing the profile lets the register-and-login branch bind WeChat after a phone
            // login. Any exception above, for example a null data map, skips this step and is
            // swallowed.
            UserManager.getInstance().setPlatformAuthUser(mPlatformAuthUser);
        } catch (Exception e) {
            //ignore
        }

    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // Logs the error code, shows the support dialog and closes the wait dialog.
        Log.i("ccc", "onError   授权失败  ");
        DataCollect.getInstance(App.mContext).addEvent(UserLoginActivityWx.this, getString(R.string.login_wx_err), "code:" + i);
        showWXLoginFailDialog();
        WaitDialog.cancel(UserLoginActivityWx.this);
    }

    private String DIALOG_WXLOGIN_FAIL = "dialog_wx_login_fail";

    private void showWXLoginFailDialog() {
        // Submit opens help with the failure URL resource and dismisses the dialog; close only
        // dismisses. The page stays open either way.
        View contentView = LayoutInflater.from(UserLoginActivityWx.this).inflate(R.layout.dialog_fail_close, null);
        TextView tvTitle = contentView.findViewById(R.id.dialog_title);
        tvTitle.setText(getString(R.string.login_platform_wx_failed));
        TextView tvDesc = contentView.findViewById(R.id.dialog_des);
        tvDesc.setText(getString(R.string.login_platform_wx_failed_des));
        contentView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        HashMap<Integer, String> ids = new HashMap<>();
        ids.put(R.id.authorize_submit, getString(R.string.login_platform_wx_failed_btn));
        ids.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(UserLoginActivityWx.this, contentView, ids, DIALOG_WXLOGIN_FAIL, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.authorize_submit) {
                    //跳转到客服
                    CouponManager.openHelp(UserLoginActivityWx.this, getString(R.string.url_login_wx_fail));

                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_WXLOGIN_FAIL);

                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(UserLoginActivityWx.this, DIALOG_WXLOGIN_FAIL);

                }
            }
        });
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        // A cancelled authorization only closes the wait dialog; no dialog or fallback follows.
        Log.i("ccc", "onCancel   取消授权  ");
        WaitDialog.cancel(UserLoginActivityWx.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so that UMShareAPI can complete an authorization that returns
        // through them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private void autoBindInviteCode() {
        // Returns early when the team's rc_id equals the current user's id. Otherwise, and only
        // when the user has no friend code, it opens BindInviteCodeActivity. Exceptions, such as a
        // null user, are swallowed, so the caller always reaches finish.
        try {
            User currentUser = UserManager.getInstance(App.mContext).getUser();
            TeamBean teamBean = (TeamBean) TeamInfoLoader.getInstance(App.mContext).get();


            if (teamBean != null && !TextUtils.isEmpty(teamBean.getRc_id())) {
                if (teamBean.getRc_id().equals(UserManager.getInstance().getUser().getUser_id())) {
                    return;
                }
            }

            // A non-empty built-in code is passed as invite_code.
            String invite_code = getString(R.string.invite_bind_code);
            if (!TextUtils.isEmpty(invite_code)) {
                if (TextUtils.isEmpty(currentUser.getFriend_code())) {
                    //使用内置邀请码打开绑定界面
                    Intent intent = new Intent();
                    intent.setClass(this, BindInviteCodeActivity.class);
                    intent.putExtra("invite_code", invite_code);
                    startActivity(intent);
                }
            }

            // The two checks are exclusive, so at most one BindInviteCodeActivity starts; this one
            // passes the launch intent's invite_code, if any, along with from=login.
            if (TextUtils.isEmpty(invite_code)) {
                if (TextUtils.isEmpty(currentUser.getFriend_code())) {
                    //未绑定跳转绑定界面
                    Intent intent = new Intent();

                    intent.setClass(this, BindInviteCodeActivity.class);
                    String invite_code_2 = getIntent().getStringExtra("invite_code");
                    if (!TextUtils.isEmpty(invite_code_2)) intent.putExtra("invite_code", invite_code_2);
                    intent.putExtra("from", "login");
                    startActivity(intent);
                }

            }
        } catch (Exception e) {
            //ignore
        }
    }

}
