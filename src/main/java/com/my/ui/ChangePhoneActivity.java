/*
 * Runs a two-stage phone-number change: the user first proves ownership of the current number with
 * an SMS code, then enters a new number and a fresh code to rebind it. getVer posts
 * mGetVerRunnable to request a code, and the result returns as a broadcast to mReceiver, which
 * starts the mRunnable countdown on the code button. attemptLogin posts mRegistRunnable, which
 * verifies the old number through LoginCallBackLoader while isOldPhone is true, or submits the new
 * one through ChangePhoneCallBackLoader once afterLoginSuccess has cleared that flag. Delayed work
 * and UI updates from loader callbacks go through mHandler, and onDestroy undoes what onCreate and
 * the posts set up.
 */
package com.my.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.google.android.material.snackbar.Snackbar;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.CouponManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.app.R;
import com.my.m.user.ChangePhoneCallBackLoader;
import com.my.m.user.LoginCallBackLoader;
import com.my.m.user.UserManager;
import com.my.m.user.VerficationLoader;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseTitleActivity implements DialogClickListener {
    /**
     * Key under which the failure dialog is shown and later cancelled; onShow and both onCancel
     * calls must use the same value.
     */
    private static String DIALOG_CHANGE_PHONE_FAIL = "DIALOG_CHANGE_PHONE_FAIL";
    private EditText mPhoneView;
    private EditText mVerView;
    private VerficationLoader mVerficationLoader;
    /**
     * Number and code captured by getVer or attemptLogin; the delayed runnables and the dialog
     * handler read them later, so they hold whatever was captured last.
     */
    String phone;
    String ver;
    /**
     * True while the current number is being verified. It decides whether the number comes from
     * the read-only old-number view or from mPhoneView, whether that number is length-checked, and
     * which loader mRegistRunnable uses. Only afterLoginSuccess sets it to false.
     */
    private boolean isOldPhone = true;
    /**
     * Seconds left before a new code may be requested; mRunnable counts it down and puts it back
     * to 60 when it reaches 0.
     */
    private int mCurSecond = 60;
    /**
     * Bound to the looper of the thread that builds the activity, so every runnable posted here
     * runs on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Ticks once a second after a successful code request: each tick shows the remaining seconds
     * and reposts itself, so starting at 60 the labels read 60 down to 1 over 60 ticks, and the
     * 61st tick re-enables the button with the re-request label and resets the counter.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Button button = findViewById(App.id("get_ver_button"));
            if (mCurSecond != 0) {
                button.setText(mCurSecond + App.string("login_verfication_time"));
                mCurSecond--;
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                button.setEnabled(true);
                button.setText(App.string("login_reget_verfication"));
                mCurSecond = 60;
            }
        }
    };
    /**
     * Sends the code request after getVer's one-second delay; disabling the button keeps it
     * unusable until the countdown ends or mReceiver reports a failure.
     */
    private Runnable mGetVerRunnable = new Runnable() {
        @Override
        public void run() {
            {
                CircularProgressButton button = findViewById(App.id("get_ver_button"));
                button.setEnabled(false);
            }
            DataCollect.getInstance(App.mContext).addEvent(ChangePhoneActivity.this,"login","get_verfication");
            mVerficationLoader.getVerfication(phone);
        }
    };
    /**
     * Submits phone and ver after attemptLogin's delay; which request is sent depends on
     * isOldPhone at the moment the runnable runs, not when it was posted.
     */
    private Runnable mRegistRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("ccc", "mRegistRunnable  " + isOldPhone);
                if(isOldPhone){
                    new LoginCallBackLoader(ChangePhoneActivity.this, new BaseCallBackLoader.LoaderListener() {
                        @Override
                        public void onloadOver(final boolean status, final String message, final HashMap<String, String> intentParams, BaseCallBackLoader loader) {
                            // A missing or empty obtain value ends the callback with no UI change,
                            // so the status is acted on only when the response carries it.
                            String
                                    code = intentParams.get("obtain");
                            Log.i("ccc", "mRegistRunnable    onloadOver " + code +"   "+status);
                            if (code == null || "".equals(code)) {
                                return;
                            } else {
                                if (status) {
                                    // The old number is verified, so the screen moves on to
                                    // entering the new number.
                                    afterLoginSuccess();
                                } else {
                                    // Stopping the spinner resets progress from 50, which lets
                                    // attemptLogin's busy check pass again for a retry.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            DataCollect.getInstance(App.mContext).addEvent(ChangePhoneActivity.this,"login","login_failed_"+intentParams.get("message"));
                                            Snackbar.make(findViewById(R.id.root), message, Snackbar.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                    }).phoneLoad(phone, ver);
                }else {
                    new ChangePhoneCallBackLoader(ChangePhoneActivity.this, new BaseCallBackLoader.LoaderListener() {
                        @Override
                        public void onloadOver(final boolean status, final String message, final HashMap<String, String> intentParams, BaseCallBackLoader loader) {
                            String code = intentParams.get("obtain");
                            Log.i("ccc", "status   " + status);
                            Log.i("ccc", "code   " + code);
                            if (code == null || "".equals(code)) {
                                return;
                            } else {
                                if (status) {
                                    // The new number is bound: confirm and close the screen.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChangePhoneActivity.this, getString(com.lf.coupon.R.string.login_phone_change_success), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    });
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                            // The error extra picks the reaction: code 1007 opens
                                            // the failure dialog, while 1006 and any other or
                                            // absent code show the server message as a toast.
                                            String errorMsg = "";
                                            if (intentParams.containsKey("error")){
                                                errorMsg = intentParams.get("error");
                                            }
                                            if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("1006")){
                                                Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_LONG).show();
                                            } else if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("1007")) {
                                                showVerifyLoginFailDialog();
                                            } else {
                                                Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    });
                                    DataCollect.getInstance(App.mContext).addEvent(ChangePhoneActivity.this,"login","login_failed_"+intentParams.get("message"));
                                }
                            }
                        }
                    }).phoneLoad(phone, ver);
                }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lf.coupon.R.layout.activity_change_phone);
        mPhoneView = findViewById(com.lf.coupon.R.id.phone_edit);
        mVerView = findViewById(R.id.ver_edit);
        mVerficationLoader = new VerficationLoader(App.mContext);

        // One receiver listens for both the code-request result and the bind broadcast; it stays
        // registered until onDestroy.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mVerficationLoader.getAction());
        mIntentFilter.addAction(UserManager.getInstance(this).getBindAction());

        registerReceiver(mReceiver, mIntentFilter);

        //旧手机号
        String phone = UserManager.getInstance().getUser().getPhone();
        // The local phone shadows the field, which stays unset until getVer or attemptLogin runs;
        // in the first stage both read the number back from this view.
        TextView tvOldPhone = (TextView) findViewById(com.lf.coupon.R.id.tv_old_phone_num);
        tvOldPhone.setText(phone);

        // 帮助
        TextView tvHelp = (TextView) findViewById(com.lf.coupon.R.id.tv_code_help);
        tvHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvHelp.getPaint().setAntiAlias(true);//抗锯齿
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponManager.openHelp(ChangePhoneActivity.this,ChangePhoneActivity.this.getString(com.lf.coupon.R.string.url_get_ver_fail));
            }
        });
    }

    /**
     * Validates the form and schedules mRegistRunnable; a button progress of 50 means a submission
     * is already spinning, so repeated taps are ignored.
     */
    public void attemptLogin(View v) {
        CircularProgressButton button = (CircularProgressButton) findViewById(R.id.sign_in_button);
        if (button.getProgress() == 50)
            return;
        // Reset errors.
        mPhoneView.setError(null);
        mVerView.setError(null);

        // In the first stage the number is the displayed old one, so only the code is checked: a
        // code such as 123 fails the four-character rule while 1234 passes.
        if(isOldPhone){
            phone = ((TextView) findViewById(com.lf.coupon.R.id.tv_old_phone_num)).getText().toString();
        }else {
            phone = mPhoneView.getText().toString();
        }
        ver = mVerView.getText().toString();

        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(ver) || ver.length()!=4) {
            mVerView.setError(getString(R.string.error_invalid_ver));
            focusView = mVerView;
            cancel = true;
        }
        // Only a newly typed number is checked: empty gives the required-field error, and anything
        // not exactly 11 characters, such as a 10-digit entry, gives the invalid-phone error. When
        // both fields fail, focus goes to the phone field because it is checked last.
        if(!isOldPhone){
            if (TextUtils.isEmpty(phone)) {
                mPhoneView.setError(getString(R.string.error_field_required));
                focusView = mPhoneView;
                cancel = true;
            } else if (phone.length() != 11) {
                mPhoneView.setError(getString(R.string.error_invalid_phone));
                focusView = mPhoneView;
                cancel = true;
            }
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off the delayed
            // login attempt.
            showProgress(true);
            // onDestroy removes this runnable if the screen closes before it fires.
            mHandler.postDelayed(mRegistRunnable, 1500);
        }
    }


    /**
     * In indeterminate mode progress 50 is the spinning busy state that attemptLogin checks;
     * setting 0 first returns the button to idle before entering it, and 0 alone ends the spin.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(boolean show) {
        CircularProgressButton mCircularButton2 = (CircularProgressButton) findViewById(R.id.sign_in_button);
        if (show) {
            mCircularButton2.setIndeterminateProgressMode(true);
            mCircularButton2.setProgress(0);
            mCircularButton2.setProgress(50);
        } else {
            mCircularButton2.setProgress(0);
        }
    }

    /**
     * Requests a code for the current stage's number: it returns while the button spins at 50 or
     * the loader is still loading, validates a new number the same way as attemptLogin, then
     * starts the spinner and posts mGetVerRunnable one second later.
     */
    public void getVer(View v) {
        CircularProgressButton button = (CircularProgressButton) findViewById(App.id("get_ver_button"));
        if (button.getProgress() == 50)
            return;
        if (mVerficationLoader.getLoadingStaus() == NetLoader.EnumLoadingStatus.Loading)
            return;
        if(isOldPhone){
            phone = ((TextView) findViewById(com.lf.coupon.R.id.tv_old_phone_num)).getText().toString();
        }else {
            phone = mPhoneView.getText().toString();
        }

        if(!isOldPhone){
            if (TextUtils.isEmpty(phone)) {
                mPhoneView.setError(getString(R.string.error_field_required));
                mPhoneView.requestFocus();
                return;
            } else if (phone.length() != 11) {
                mPhoneView.setError(getString(R.string.error_invalid_phone));
                mPhoneView.requestFocus();
                return;
            }
        }
        button.setIndeterminateProgressMode(true);
        button.setProgress(0);
        button.setProgress(50);
        mHandler.postDelayed(mGetVerRunnable, 1000);
    }

    /**
     * baseloader_status defaults to false, so a code-result broadcast without it takes the failure
     * path.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(mVerficationLoader.getAction())) {
                // Success marks the button complete with progress 100 and starts the countdown two
                // seconds later; the button stays disabled from mGetVerRunnable until the
                // countdown ends.
                if (status) {
                    DataCollect.getInstance(App.mContext).addEvent(ChangePhoneActivity.this,"login","get_verfication_success");
                    mHandler.postDelayed(mRunnable, 2000);
                    Snackbar.make(findViewById(R.id.root), getString(R.string.login_get_verfication_success), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    CircularProgressButton button = (CircularProgressButton) findViewById(App.id("get_ver_button"));
                    button.setProgress(100);
                } else {
                    // Failure shows the error state with progress -1 and re-enables the button, so
                    // a new request can be made at once with no countdown.
                    DataCollect.getInstance(App.mContext).addEvent(ChangePhoneActivity.this,"login","get_verfication_failed_"+intent.getStringExtra("message"));
                    Log.i("ccc","MESSAGE   " + getIntent().getStringExtra("message"));
                    Snackbar.make(findViewById(R.id.root), intent.getStringExtra("message"), Snackbar.LENGTH_LONG).show();
                    CircularProgressButton button = (CircularProgressButton) findViewById(App.id("get_ver_button"));
                    button.setProgress(-1);
                    button.setEnabled(true);
                }
            } else if (action.equals(UserManager.getInstance(context).getBindAction())){
                // The bind broadcast closes the screen whichever stage it is in.
                finish();
            }
        }
    };

    /**
     * isOldPhone is cleared at once on the calling thread so the next getVer or attemptLogin takes
     * the new-number path, while the layout swap is posted to mHandler. The code field is emptied
     * so a code for the new number must be entered, and both the button text and its idle text
     * change so returning to progress 0 keeps the new label.
     */
    private void afterLoginSuccess() {
        try {
            isOldPhone = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    findViewById(com.lf.coupon.R.id.layout_old_phone).setVisibility(View.GONE);
                    // 更换手机号
                    findViewById(com.lf.coupon.R.id.layout_new_phone).setVisibility(View.VISIBLE);
                    findViewById(com.lf.coupon.R.id.layout_new_phone).requestFocus();
                    findViewById(com.lf.coupon.R.id.iv_line_new_phone).setVisibility(View.VISIBLE);
                    // 清空验证码
                    mVerView.setText("");
                    // 置换按钮
                    CircularProgressButton button = (CircularProgressButton) findViewById(R.id.sign_in_button);
                    button.setText(getString(com.lf.coupon.R.string.login_phone_change));
                    button.setIdleText(getString(com.lf.coupon.R.string.login_phone_change));

                }
            });
        }catch (Exception e){
            Log.i("ccc","afterLoginSuccess  " + e.toString());
        }
    }

    /**
     * Opens UserLoginActivity only when the stored user has no real name, passing on this screen's
     * data extra when it is non-empty.
     */
    protected void goToLoginActivity2() {
        if (TextUtils.isEmpty(UserManager.getInstance(App.mContext).getUser().getRealName())) {
            Intent mIntent = new Intent();
            mIntent.setClass(ChangePhoneActivity.this, UserLoginActivity.class);
            String data = getIntent().getStringExtra("data");
            if (!TextUtils.isEmpty(data))
                mIntent.putExtra("data", data);
            startActivity(mIntent);
        }
    }

    /**
     * Drops any pending code request, countdown tick or submission along with the receiver, so
     * none of them runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacks(mGetVerRunnable);
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mRegistRunnable);
    }

    /**
     * Handles the user_info dialog: the first button logs in with the last captured phone and ver,
     * the second stops the spinner, clears both fields and focuses the phone field; both dismiss
     * that dialog by its key.
     */
    @Override
    public void onDialogItemClick(View view, String id) {
        if (view.getId() == R.id.base_dialog_text_button_1) {
            // 马上登录
            UserManager.getInstance().loginByPhone(phone, ver);
            DialogManager.getDialogManager().onCancel(ChangePhoneActivity.this,"user_info");
        } else if (view.getId() == R.id.base_dialog_text_button_2) {
            // 取消
            showProgress(false);
            mPhoneView.setText("");
            mPhoneView.requestFocus();
            mVerView.setText("");
            DialogManager.getDialogManager().onCancel(ChangePhoneActivity.this,"user_info");
        }
    }

    /**
     * Shown for error code 1007. The cancel view is hidden, and the map ties each clickable view
     * id to its label, with an empty label for the close icon. Submit clears both inputs before
     * dismissing, while close only dismisses; the caller has already stopped the spinner.
     */
    private void showVerifyLoginFailDialog() {
        View view = LayoutInflater.from(ChangePhoneActivity.this).inflate(com.lf.coupon.R.layout.dialog_fail_close,null);
        TextView dialog_title = (TextView) view.findViewById(com.lf.coupon.R.id.dialog_title);
        dialog_title.setText(this.getString(com.lf.coupon.R.string.login_phone_change_fail));
        TextView dialog_des = (TextView) view.findViewById(com.lf.coupon.R.id.dialog_des);
        dialog_des.setText(this.getString(com.lf.coupon.R.string.login_phone_change_fail_des));
        View dialog_3 = view.findViewById(com.lf.coupon.R.id.authorize_cancle);
        dialog_3.setVisibility(View.GONE);

        HashMap<Integer,String> map = new HashMap<>();
        map.put(com.lf.coupon.R.id.authorize_submit,getString(com.lf.coupon.R.string.login_phone_binded_cancel));
        map.put(com.lf.coupon.R.id.iv_close,"");
        DialogManager.getDialogManager().onShow(ChangePhoneActivity.this, view, map, DIALOG_CHANGE_PHONE_FAIL, false, new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View view, String id) {
                        if(view.getId() == com.lf.coupon.R.id.authorize_submit){
                            mPhoneView.setText("");
                            // 清空验证码
                            mVerView.setText("");
                            DialogManager.getDialogManager().onCancel(ChangePhoneActivity.this,DIALOG_CHANGE_PHONE_FAIL);
                        } else if (view.getId() == com.lf.coupon.R.id.iv_close){
                            // 关闭
                            DialogManager.getDialogManager().onCancel(ChangePhoneActivity.this,DIALOG_CHANGE_PHONE_FAIL);
                        }
                    }
                }
        );
    }

}
