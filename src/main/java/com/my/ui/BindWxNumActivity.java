/*
 * Lets the user enter a WeChat account, validate it and submit a bind request 1.5 s later, or
 * remove an existing binding, then shows the broadcast result. onCreate prefills the field and
 * shows the delete control when an account exists, and registers mReceiver for both the bind and
 * the unbind action. attemptLogin stores the entry in the phone field, which the posted runnable
 * reads when it fires. onDestroy cancels that post and unregisters the receiver.
 */
package com.my.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tool.RegularMatchTool;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;

/**
 * 绑定微信账号
 */
public class BindWxNumActivity extends BaseTitleActivity {

    private EditText mPhoneView;
    /**
     * Built on the thread that constructs the activity, which is the main thread, so the posted
     * bind call runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private Runnable mRegistRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the phone field when the runnable fires; it holds the text that attemptLogin
            // stored when validation passed.
            UserManager.getInstance().bindWechatNum(phone, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wx_num);

        mPhoneView = (EditText) findViewById(R.id.phone_edit);
        // Existing-binding mode needs only the WeChat account. It prefills the field, retitles the
        // screen, relabels the button and shows the delete control.
        String num = UserManager.getInstance().getUser().getWx_account();
        if (!TextUtils.isEmpty(num)) {
            getSupportActionBar().setTitle(getString(R.string.account_wechat_num));
            mPhoneView.setText(num);
            CircularProgressButton circularButton2 = (CircularProgressButton) findViewById(R.id.sign_in_button);
            circularButton2.setText(getString(R.string.bind_num_btn_2));
            circularButton2.setIdleText(getString(R.string.bind_num_btn_2));
           findViewById(R.id.tv_del).setVisibility(View.VISIBLE);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserManager.getInstance(this).getBindAction());
        intentFilter.addAction(UserManager.getInstance(this).getUnBindAction());
        // Paired with unregisterReceiver in onDestroy; bind and unbind results both arrive through
        // this one receiver.
        this.registerReceiver(mReceiver, intentFilter);

        findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WaitDialog.show(BindWxNumActivity.this, "", true);
                UserManager.getInstance().unBindWechatNum();
            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(UserManager.getInstance(context).getBindAction())) {
                // The button returns to idle on both outcomes, so a failed bind can be retried.
                showProgress(false);
                if(status) {
                    Toast.makeText(BindWxNumActivity.this, getString(R.string.bind_num_btn_bind_success), Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    String message = intent.getStringExtra("message");
                    Toast.makeText(BindWxNumActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }else if(action.equals(UserManager.getInstance(App.mContext).getUnBindAction())) {
                WaitDialog.cancel(BindWxNumActivity.this);
                if(status) {
                    Toast.makeText(BindWxNumActivity.this, getString(R.string.bind_num_btn_del_success), Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    String message = intent.getStringExtra("message");
                    Toast.makeText(BindWxNumActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

        }
    };


    /**
     * Written by attemptLogin on every tap that gets past the progress guard, even when validation
     * then fails. The runnable sends whatever value it holds when it fires.
     */
    String phone;
    private boolean isOldPhone = true;

    public void attemptLogin(View v) {

        // Progress 50 means a request is in flight (see showProgress), so taps during the delay or
        // before the result arrives are ignored.
        if(((CircularProgressButton) findViewById(com.my.app.R.id.sign_in_button)).getProgress() == 50) {
            return;
        }


        mPhoneView.setError(null);

        phone = mPhoneView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        //判断微信号是否有效
        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.bind_wx_num_change_hint));
            focusView = mPhoneView;
            cancel = true;
        } else if (!RegularMatchTool.isWXNumber(phone)) {
            mPhoneView.setError(getString(R.string.bind_wx_num_error));
            focusView = mPhoneView;
            cancel = true;
        }

        if (cancel) {
           focusView.requestFocus();
        } else {
            showProgress(true);
            // Nothing is sent yet; the runnable sends the bind request after the 1.5 s delay.
            mHandler.postDelayed(mRegistRunnable, 1500);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        CircularProgressButton circularButton1 = (CircularProgressButton) findViewById(com.my.app.R.id.sign_in_button);

        if(show) {
            circularButton1.setIndeterminateProgressMode(true);
            circularButton1.setProgress(0);
            circularButton1.setProgress(50);
        } else {
            circularButton1.setProgress(0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a bind that is still waiting out the delay, so it does not run after the
        // activity is destroyed.
        mHandler.removeCallbacks(mRegistRunnable);
        unregisterReceiver(mReceiver);
    }



}
