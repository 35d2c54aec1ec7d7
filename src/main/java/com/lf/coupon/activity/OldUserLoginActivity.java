/*
 * Entry login screen that lets the user pick one of two other login screens, and closes itself
 * when a login or register-and-login broadcast reports an outcome. A receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives only as long as the activity. In an app
 * whose package name is not com.lf.coupon, the screen hands off to TbLoginManager and closes at
 * once. tb_login runs AlibcLogin, logging out any existing session first, and then passes the
 * session openId to AccountLoader.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.TbLoginManager;
import com.lf.coupon.logic.account.AccountLoader;
import com.lf.tools.datacollect.DataCollect;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity2;
import com.my.ui.UserLoginActivityWx;

import java.util.HashMap;

public class OldUserLoginActivity extends BaseTitleActivity2 {

    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_user_login);

        // Acts only when getIsAlive() is false and ignores the broadcast when it is true. A true
        // baseloader_status closes the screen. A false one closes it only if the message extra
        // contains 禁止登陆, so other failures leave the screen open.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                boolean status = intent.getBooleanExtra("baseloader_status",false);

                if(!getIsAlive()){
                    if(status){
                        try {
                            Log.i("ccc","onReceive   finish");
                            finish();
                        }catch (Exception e){

                        }
                    }else{
                        String msg = intent.getStringExtra("message");
                        if(!TextUtils.isEmpty(msg)){
                            if(msg.contains("禁止登陆")){
                                finish();
                            }
                        }
                    }
                    return;
                }
            }
        };

        // Listens for both login and register-and-login results, and the receiver treats the two
        // the same way.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserManager.getInstance(this).getLoginAction());
        filter.addAction(UserManager.getInstance(this).getRegistAndLoginAction());
        registerReceiver(mReceiver, filter);
        // The show event is recorded before the package check, so it is logged even when the
        // screen closes right away.
        DataCollect.getInstance(App.mContext).addEvent(this,"login","show_login");
        // For any other package name the screen never stays up: it starts TbLoginManager's login
        // and finishes, and the receiver is still removed in onDestroy.
        if (!this.getPackageName().equals("com.lf.coupon")){
            TbLoginManager.getInstance(getApplicationContext()).tbLogin();
            finish();
            return;
        }
    }

    public void new_login(View v){
        startActivity(new Intent(this,UserLoginActivityWx.class));
        DataCollect.getInstance(App.mContext).addEvent(this,"new_login","open");
    }

    public void old_login(View v){
        startActivity(new Intent(this,OldUserLoginActivity2.class));
        DataCollect.getInstance(App.mContext).addEvent(this,"old_login","open");
    }


    //淘宝登录
    public void tb_login() {
        // Clears the platform auth user held by UserManager before the login starts.
        UserManager.getInstance().setPlatformAuthUser(null);


        // An existing AlibcLogin session is logged out first so that showLogin starts fresh. A
        // failed logout shows the failure toast and closes the screen.
        if(AlibcLogin.getInstance().isLogin()){

            AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    tb_login_showLogin();
                }

                @Override
                public void onFailure(int i, String s) {
                    Toast.makeText(OldUserLoginActivity.this, "登录失败 ", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }else{
            tb_login_showLogin();
        }

    }


    private void tb_login_showLogin(){
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {

                // The session openId is sent under the taobao_id key with a new empty User.
                // Nothing here waits for the load result.
                HashMap<String,String> params = new HashMap<>();
                params.put("taobao_id", AlibcLogin.getInstance().getSession().openId);

                AccountLoader.getInstance(OldUserLoginActivity.this,new User()).loadResource(params);
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.makeText(OldUserLoginActivity.this, "登录失败 ", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep unregisterReceiver from running twice for the same
        // receiver.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

    }
}
