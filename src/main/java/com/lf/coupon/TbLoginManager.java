/*
 * Runs a Taobao sign-in through the Baichuan AlibcLogin SDK and handles the app's login result.
 * tbLogin registers a broadcast receiver for the user manager's login and register-and-login
 * actions, then clears the platform auth user, logs out any current Taobao session and shows the
 * login screen. A successful Taobao login hands the session's openId to AccountLoader. The
 * receiver then fills a missing name or icon from the session, may open invite-code binding or
 * shows an error, and unregisters itself. One Context, kept from the first getInstance call, is
 * used throughout.
 */
package com.lf.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.app.App;
import com.lf.coupon.activity.AccountErrorActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.logic.account.AccountLoader;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import java.util.HashMap;

public class TbLoginManager {
    private Context mContext;
    private static TbLoginManager mTbLoginManager;
    private TbLoginManager(Context c){
        mContext=c;
    }

    /**
     * Only the first call's Context is stored; Contexts passed in later calls are ignored.
     */
    public static TbLoginManager getInstance(Context c) {
        if (mTbLoginManager == null) {
            mTbLoginManager = new TbLoginManager(c);
        }
        return mTbLoginManager;

    }

    /**
     * Registration must come before tb_login, because the result paths unregister mReceiver, and
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void tbLogin() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserManager.getInstance(mContext).getLoginAction());
        filter.addAction(UserManager.getInstance(mContext).getRegistAndLoginAction());
        mContext.registerReceiver(mReceiver, filter);

        tb_login();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra counts as failure.
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            try {
                if (status) {
                    User user = UserManager.getInstance().getUser();
                    // The Taobao session's nick and avatar are applied only when the name or icon
                    // is empty, so a complete profile is kept.
                    if (TextUtils.isEmpty(user.getName())
                            || TextUtils.isEmpty(user.getIcon_url())) {
                        UserManager.getInstance().updateUser(
                                AlibcLogin.getInstance().getSession().nick,
                                AlibcLogin.getInstance().getSession().avatarUrl,
                                "", "", "", "");
                    }
                    String invite_code = mContext.getString(R.string.invite_bind_code);
                    // Both branches need an empty friend code and differ only on whether the
                    // invite_bind_code resource is empty, so at most one opens the binding screen.
                    // Only the empty-resource case marks the screen as opened from login.
                    if (!TextUtils.isEmpty(invite_code)
                            && TextUtils.isEmpty(user.getFriend_code())
                    ) {
                        Intent i = new Intent();
                        i.setClass(context,
                                BindInviteCodeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                    if (TextUtils.isEmpty(invite_code) && TextUtils.isEmpty(user.getFriend_code())) {
                        Intent i = new Intent();
                        i.setClass(context,
                                BindInviteCodeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("from", "login");
                        context.startActivity(i);

                    }
                } else {
                    String msg = intent.getStringExtra("message");
                    // A failure message containing the ban marker text opens the account error
                    // screen; any other message is shown as a toast.
                    if (!TextUtils.isEmpty(msg) && msg.contains("禁止登陆")) {
                        showAccountErrorDialog();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
            } finally {
                // Unregistered after any login result, success or failure.
                mContext.unregisterReceiver(mReceiver);
            }
        }
    };
    private void showAccountErrorDialog() {
        // Built with the App context but started through mContext. FLAG_ACTIVITY_NEW_TASK lets it
        // start from a non-activity context.
        Intent i = new Intent(App.mContext, AccountErrorActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("title", "账号违规");
        i.putExtra("msg", "您被系统判定为不诚信买家，您将无法继续使用软件。");
        i.putExtra("desc", mContext.getString(R.string.account_error_des));
        mContext.startActivity(i);
    }

    private void tb_login() {
        // The previous platform auth user is cleared before any login attempt.
        UserManager.getInstance().setPlatformAuthUser(null);
        // An active Taobao session is logged out first so the login screen always appears. If
        // logout fails, the receiver is removed and the attempt stops.
        if (AlibcLogin.getInstance().isLogin()) {
            AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    tb_login_showLogin();
                }

                @Override
                public void onFailure(int i, String s) {
                    mContext.unregisterReceiver(mReceiver);
                    Toast.makeText(mContext, "登录失败 ", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            tb_login_showLogin();
        }
    }

    private void tb_login_showLogin() {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                // openId identifies the Taobao account to AccountLoader, which is given a fresh
                // User.
                paramsMap.put("taobao_id", AlibcLogin.getInstance().getSession().openId);
                AccountLoader accountLoader = AccountLoader.getInstance(mContext, new User());
                accountLoader.loadResource(paramsMap);
            }

            @Override
            public void onFailure(int i, String s) {

                // A failed or cancelled Taobao login ends the attempt here, so the receiver is
                // removed at this point rather than in onReceive.
                mContext.unregisterReceiver(mReceiver);
                Toast.makeText(mContext, "登录失败 ", Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * 是否已安装淘宝客户端
     */
    public boolean checkTBInstalledApp(Context mContext) {
        // Uses the mContext parameter, not the field. Looking up the Taobao package throws
        // NameNotFoundException when it is absent, and any runtime exception from the package
        // manager is also read as not installed.
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo("com.taobao.taobao",
                    PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }catch (RuntimeException re){
            installed = false;
        }
        return installed;
    }

}
