/*
 * Logs in with a phone number and an SMS code. getVer and attemptLogin check the input and start
 * requests, and every reply comes back as a broadcast to one receiver. The receiver handles the
 * verification loader's action and UserManager's login and register-and-login actions. A countdown
 * runnable on a main-thread handler keeps the get-code button disabled for 60 seconds after a code
 * is sent. mLogining makes sure that only a login started on this screen closes it or shows its
 * result.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.m.user.RegistAndLoginLoader;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.m.user.VerficationLoader;
import com.zc.coupon.zc.loader.TeamInfoLoader;

/**
 * 手机号 + 短信验证码登录。
 * extras: "data" 第三方授权得到的用户（Gson），登录后自动绑定其微信；"can_regist" 为 "can_not" 时只登录已有账号，
 * 否则未注册的手机号同时注册；"from_where" 来源（统计用）。
 */
public class UserLoginActivity extends BaseTitleActivity {

    /**
     * check login
     *
     * @param context context
     * @param from    登陆页标记
     * @return true : 登陆
     */
    public static boolean checkLogin(Context context, String from) {
        // Delegates entirely to UserLoginActivityWx; this screen adds nothing to the check.
        return UserLoginActivityWx.checkLogin(context, from);
    }

    private EditText mPhoneView;
    private EditText mVerView;
    private VerficationLoader mVerficationLoader;
    private RegistAndLoginLoader mRegistAndLoginLoader;
    private User mPlatformAuthUser;
    /**
     * Set once in onCreate; attemptLogin uses it to pick register-and-login or plain login.
     */
    private boolean mCanRegist;
    /**
     * 本页发起了登录，等待结果
     */
    private boolean mLogining;
    /**
     * 重新获取验证码的倒计时（秒）
     */
    private int mCurSecond = 60;
    /**
     * The countdown is posted on the main looper so that it can touch the button. onDestroy
     * removes any pending run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run shows the seconds left, decrements, and reposts itself after 1000 ms. At 0 it
     * re-enables the button and resets to 60. Starting from 60, the runs show 60 down to 1, and
     * the 61st run, about 60 seconds later, re-enables the button.
     */
    private Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            Button button = findViewById(R.id.get_ver_button);
            if (mCurSecond != 0) {
                button.setText(mCurSecond + getString(R.string.login_verfication_time));
                mCurSecond--;
                mHandler.postDelayed(mCountDown, 1000);
            } else {
                button.setEnabled(true);
                button.setText(getString(R.string.login_reget_verfication));
                mCurSecond = 60;
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without this extra counts as a failure.
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            String message = intent.getStringExtra("message");
            // mVerficationLoader is created in onCreate before the receiver is registered, so it
            // is set by the time any broadcast arrives.
            if (action.equals(mVerficationLoader.getAction())) {
                if (status) {
                    Toast.makeText(UserLoginActivity.this, getString(R.string.login_get_verfication_success), Toast.LENGTH_SHORT).show();
                    // On success the countdown starts while the button stays disabled. On failure
                    // the button is re-enabled at once so the user can retry.
                    mHandler.post(mCountDown);
                } else {
                    findViewById(R.id.get_ver_button).setEnabled(true);
                    Toast.makeText(UserLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals(UserManager.getInstance(context).getLoginAction())
                    || action.equals(UserManager.getInstance(context).getRegistAndLoginAction())) {
                // 只处理本页手机号发起的登录
                if (!mLogining) {
                    return;
                }
                // The flag and the wait dialog are cleared before branching, so both success and
                // failure end the pending state.
                mLogining = false;
                WaitDialog.cancel(UserLoginActivity.this);
                if (status) {
                    User user = UserManager.getInstance(context).getUser();
                    // 第三方授权后进来的，登录成功且账号未绑定微信，则自动绑定
                    if (mPlatformAuthUser != null && !TextUtils.isEmpty(mPlatformAuthUser.getWechat())
                            && !TextUtils.isEmpty(mPlatformAuthUser.getUnionid()) && TextUtils.isEmpty(user.getWechat())) {
                        // The account is bound only when the authorized user has both a wechat
                        // value and a unionid and the logged-in account has no wechat.
                        UserManager.getInstance().bindWechat(mPlatformAuthUser.getWechat(), mPlatformAuthUser.getUnionid(), mPlatformAuthUser.getName(), true);
                    }
                    // After a successful login, team info is loaded and the success event is
                    // logged before the screen closes.
                    TeamInfoLoader.getInstance(App.mContext).loadResource();
                    DataCollect.getInstance(App.mContext).addEvent(context, "login", "login_success");
                    finish();
                } else {
                    // The event name carries the server message; for example, a message "x" is
                    // logged as "login_failed_x".
                    DataCollect.getInstance(App.mContext).addEvent(context, "login", "login_failed_" + message);
                    // A message containing the ban phrase closes the screen without a toast; any
                    // other failure shows a toast and keeps the screen open.
                    if (!TextUtils.isEmpty(message) && message.contains("禁止登陆")) {
                        finish();
                        return;
                    }
                    Toast.makeText(UserLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        mPhoneView = findViewById(R.id.phone_edit);
        mVerView = findViewById(R.id.ver_edit);

        // When the extra is missing or empty, mPlatformAuthUser stays null and the wechat binding
        // after login is skipped.
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            mPlatformAuthUser = new Gson().fromJson(data, User.class);
        }
        // Any value other than "can_not", including a missing extra, allows registration.
        mCanRegist = !"can_not".equals(getIntent().getStringExtra("can_regist"));

        mVerficationLoader = new VerficationLoader(App.mContext);
        mRegistAndLoginLoader = new RegistAndLoginLoader(App.mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(mVerficationLoader.getAction());
        filter.addAction(UserManager.getInstance(this).getLoginAction());
        filter.addAction(UserManager.getInstance(this).getRegistAndLoginAction());
        registerReceiver(mReceiver, filter);

        // from_where is passed as it comes, which is null when the extra is absent.
        DataCollect.getInstance(App.mContext).addEvent(this, "show_login", getIntent().getStringExtra("from_where"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the countdown stops it from touching the button after the screen is destroyed.
        mHandler.removeCallbacks(mCountDown);
        unregisterReceiver(mReceiver);
    }

    /**
     * 手机号为空或不是 11 位时提示并返回 null
     */
    private String checkPhone() {
        // The old error is cleared first, so a valid number shows no stale error.
        mPhoneView.setError(null);
        String phone = mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
        } else if (phone.length() != 11) {
            mPhoneView.setError(getString(R.string.error_invalid_phone));
        } else {
            return phone;
        }
        mPhoneView.requestFocus();
        return null;
    }

    /**
     * 获取验证码
     */
    public void getVer(View v) {
        // Taps while a code request is in flight are ignored.
        if (mVerficationLoader.getLoadingStaus() == NetLoader.EnumLoadingStatus.Loading) {
            return;
        }
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        // The button stays disabled until the receiver re-enables it on failure or the countdown
        // ends.
        v.setEnabled(false);
        mVerficationLoader.getVerfication(phone);
    }

    /**
     * 登录：验证码必须是 4 位
     */
    public void attemptLogin(View v) {
        String phone = checkPhone();
        if (phone == null) {
            return;
        }
        mVerView.setError(null);
        String ver = mVerView.getText().toString().trim();
        // The code must be exactly 4 characters after trimming; its characters are not checked.
        if (ver.length() != 4) {
            mVerView.setError(getString(R.string.error_invalid_ver));
            mVerView.requestFocus();
            return;
        }
        // The flag is set before the request so that the reply broadcast is accepted; replies that
        // arrive while it is false are ignored.
        mLogining = true;
        WaitDialog.show(this, getString(R.string.data_load_loading), true);
        if (mCanRegist) {
            mRegistAndLoginLoader.phone(phone, ver);
        } else {
            UserManager.getInstance(this).loginByPhone(phone, ver);
        }
    }
}
