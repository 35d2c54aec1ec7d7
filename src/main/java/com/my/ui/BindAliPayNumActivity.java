/*
 * Lets the user enter an Alipay account and real name, validate them and submit a bind request, or
 * remove an existing binding, then reacts to the result broadcast. onCreate prefills the form from
 * the current user when both values exist, registers mReceiver for the bind and unbind actions
 * UserManager reports, and wires the delete control to start an unbind. attemptLogin validates the
 * input, turns the button into its spinning state and posts mRegistRunnable 1.5 s later. mReceiver
 * then toasts the outcome and either finishes the activity or returns the button to idle.
 * onDestroy releases the receiver and any pending post.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tool.RegularMatchTool;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;

import java.util.HashMap;

/**
 * 绑定支付宝账号
 */
public class BindAliPayNumActivity extends BaseTitleActivity {


    private EditText mPhoneView;
    private EditText mNameView;
    /**
     * Built on the looper of the thread that constructs the activity, which is the main thread, so
     * mRegistRunnable runs on the UI thread and can be cancelled from onDestroy.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Validated account and name, set by attemptLogin just before posting and read by
     * mRegistRunnable.
     */
    private String mBindPhone;
    private String mBindName;
    /**
     * Sends the values as they were when they were checked, so edits made during the 1.5 s
     * delay are not sent.
     */
    private Runnable mRegistRunnable = new Runnable() {
        @Override
        public void run() {
            String phone = mBindPhone;
            String name = mBindName;
            UserManager.getInstance().bindAlipayNum(phone,name, true);
        }
    };

    /**
     * Tag under which DialogManager shows the failure dialog; the click listener passes it back to
     * onCancel to close that dialog.
     */
    private static String DIALOG_CHANGE_PHONE_FAIL = "DIALOG_CHANGE_PHONE_FAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay_num);

        mPhoneView = (EditText) findViewById(R.id.phone_edit);
        mNameView = (EditText) findViewById(R.id.name_edit);
        // Existing-binding mode needs both the account and the name; if either is empty, the form
        // stays blank with the default title and button text, and the delete control stays hidden.
        String num = UserManager.getInstance().getUser().getAlipay_account();
        String name = UserManager.getInstance().getUser().getAlipay_name();
        if (!TextUtils.isEmpty(num)&&!TextUtils.isEmpty(name)) {
            getSupportActionBar().setTitle(getString(R.string.account_alipay));
            mPhoneView.setText(num);
            mNameView.setText(name);
            CircularProgressButton circularButton2 = (CircularProgressButton) findViewById(R.id.sign_in_button);
            circularButton2.setText(getString(R.string.bind_num_btn_2));
            circularButton2.setIdleText(getString(R.string.bind_num_btn_2));
            findViewById(R.id.tv_del).setVisibility(View.VISIBLE);
        }

        // Both actions share one filter, and onReceive tells them apart by comparing the action
        // string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserManager.getInstance(this).getBindAction());
        intentFilter.addAction(UserManager.getInstance(this).getUnBindAction());
        this.registerReceiver(mReceiver, intentFilter);

        findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wait dialog stays up until the unbind broadcast arrives and onReceive
                // cancels it.
                WaitDialog.show(BindAliPayNumActivity.this, "", true);
                UserManager.getInstance().unBindAlipay();
            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra reads as false, so a broadcast without it is handled as a failure
            // and shows its "message" extra.
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(UserManager.getInstance(context).getBindAction())) {
                if(status) {
                    Toast.makeText(BindAliPayNumActivity.this, getString(R.string.bind_alipay_num_bind_success), Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    String message = intent.getStringExtra("message");
                    Toast.makeText(BindAliPayNumActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Returning the button to idle releases the progress guard in attemptLogin, so
                    // the user can retry.
                    showProgress(false);
                }
            }else if(action.equals(UserManager.getInstance(App.mContext).getUnBindAction())) {
                // Cancelled before status is checked, so the dialog closes on both success and
                // failure.
                WaitDialog.cancel(BindAliPayNumActivity.this);
                if(status) {
                    Toast.makeText(BindAliPayNumActivity.this, getString(R.string.bind_alipay_num_del_success), Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    String message = intent.getStringExtra("message");
                    Toast.makeText(BindAliPayNumActivity.this, message, Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
            }

        }
    };


    public void attemptLogin(View v) {
        // Progress 50 is the value showProgress(true) sets, so a second tap while a bind is
        // pending returns here instead of queuing another request.
        if(((CircularProgressButton) findViewById(com.my.app.R.id.sign_in_button)).getProgress() == 50) {
            return;
        }

        mPhoneView.setError(null);
        mNameView.setError(null);

        String phone = mPhoneView.getText().toString();
        String name = mNameView.getText().toString();

        // Both fields are checked even when the first one fails, so each gets its own error.
        // Because the account check runs second, focus goes to the account field when both are
        // invalid.
        boolean cancel = false;
        View focusView = null;

        //判断支付宝名称是否有效
        if (TextUtils.isEmpty(name)) {
            mNameView.setError(getString(R.string.bind_alipay_num_change_hint_2));
            focusView = mNameView;
            cancel = true;
        } else if (!RegularMatchTool.isName(name)) {
            mNameView.setError(getString(R.string.bind_alipay_num_name_error));
            focusView = mNameView;
            cancel = true;
        }

        //判断账号是否有效
        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.bind_alipay_num_change_hint));
            focusView = mPhoneView;
            cancel = true;
        } else if ((!RegularMatchTool.isNumber(phone) || phone.length() != 11) && (!RegularMatchTool.isMail(phone))) {
            mPhoneView.setError(getString(R.string.bind_alipay_num_error));
            focusView = mPhoneView;
            cancel = true;
        }

        if (cancel) {
           focusView.requestFocus();
        } else {
            showProgress(true);
            mBindPhone = phone;
            mBindName = name;
            // No request is made here; the bind goes out only when the post fires 1.5 s later.
            mHandler.postDelayed(mRegistRunnable, 1500);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        CircularProgressButton circularButton1 = (CircularProgressButton) findViewById(com.my.app.R.id.sign_in_button);
        // With indeterminate mode on, setting 0 and then 50 moves the button from idle into its
        // spinning state; hiding just sets it back to 0.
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
        unregisterReceiver(mReceiver);
        // If the activity is destroyed within the 1.5 s delay, removing the post keeps the bind
        // request from being sent.
        mHandler.removeCallbacks(mRegistRunnable);
    }


    /**
     * 显示修改失败的对话框
     */
    private void showVerifyLoginFailDialog() {
        // Builds a failure dialog about changing the account. With the cancel button hidden, the
        // submit button and the close icon are the only controls the listener handles.
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close,null);
        ((TextView)content.findViewById(R.id.dialog_title)).setText(getString(R.string.login_phone_change_fail));
        ((TextView)content.findViewById(R.id.dialog_des)).setText(getString(R.string.login_phone_change_fail_des));
        content.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        HashMap<Integer,String> btnMap = new HashMap<Integer,String>();
        btnMap.put(R.id.authorize_submit,getString(R.string.login_phone_binded_cancel));
        btnMap.put(R.id.iv_close,"");
        DialogManager.getDialogManager().onShow(this, content,btnMap,DIALOG_CHANGE_PHONE_FAIL,false,
                new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View v, String dialogTag) {
                        if (v.getId() == R.id.authorize_submit) {
                           // Submit clears the account field and closes the dialog, while the
                           // close icon only closes it.
                           mPhoneView.setText("");
                            DialogManager.getDialogManager().onCancel(BindAliPayNumActivity.this, DIALOG_CHANGE_PHONE_FAIL);
                        } else if (v.getId() == R.id.iv_close) {
                            DialogManager.getDialogManager().onCancel(BindAliPayNumActivity.this, DIALOG_CHANGE_PHONE_FAIL);
                        }
                    }
                });
    }
}
