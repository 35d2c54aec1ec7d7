/*
 * Lets a logged-in user bind a phone number in two steps. getVer checks the number and, after one
 * second, asks VerficationLoader for a code. attemptLogin checks the number and the code and,
 * after 1.5 seconds, posts both with the user id through BindPhoneLoader. Both loaders reply by
 * broadcast, and one receiver registered in onViewCreated sorts the replies by action to update
 * the two CircularProgressButtons, start the resend countdown, tell the host listener, or show the
 * already-bound dialog. All delayed work runs on one Handler whose callbacks are cleared in
 * onDetach and onDestroy, and the host activity must implement BindPhoneFragmentListener.
 */
package com.lf.coupon.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dd.CircularProgressButton;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.logic.account.BindPhoneLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.m.user.VerficationLoader;
import com.my.ui.UserLoginActivity;

import java.util.HashMap;

/**
 * 绑定手机号码
 */
public class BindPhoneFragment extends Fragment {
    private EditText mPhoneNumber;
    private EditText mVerifyNumber;
    /**
     * Seconds left in the resend countdown; mRunnable counts it down and puts it back to 60 when
     * it reaches zero.
     */
    private int mCurSecond=60;


    private Handler mHandler = new Handler();
    /**
     * Ticks once a second and shows labels 60 down to 1 over 60 runs. The run that finds 0 enables
     * the button again, shows the re-get text and resets the counter, so the button stays locked
     * for about a minute after the first tick.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Button button = getView().findViewById(App.id("get_ver_button"));
            if (mCurSecond == 0) {
                button.setEnabled(true);
                button.setText(App.string("login_reget_verfication"));
                mCurSecond = 60;
            } else {
                button.setText(mCurSecond + App.string("login_verfication_time"));
                mCurSecond--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Set by getVer and attemptLogin and read by mGetVerRunnable, so the code is requested for the
     * number that was in the field at tap time, not the one there a second later.
     */
    String phone;
    String ver;
    /**
     * Runs one second after getVer passes its checks. The button stays disabled until the receiver
     * reports a failure or the countdown ends.
     */
    private Runnable mGetVerRunnable = new Runnable() {
        @Override
        public void run() {
            CircularProgressButton button = getView().findViewById(App.id("get_ver_button"));
            button.setEnabled(false);
            DataCollect.getInstance(App.mContext).addEvent(getContext(),"login","get_verfication");
            mVerifyGetLoader.getVerfication(phone);
        }
    };
    /**
     * Unlike mGetVerRunnable, this reads both fields at run time, 1.5 s after attemptLogin, and
     * sends them as "phone" and "obtain" with the current user's id. The reply comes back through
     * mBroadcastReceiver.
     */
    private Runnable mRALRunnable = new Runnable() {
        @Override
        public void run() {
            LoadParam loadParam = new LoadParam();
            loadParam.addPostParams("phone", mPhoneNumber.getText().toString());
            loadParam.addPostParams("obtain", mVerifyNumber.getText().toString());
            loadParam.addPostParams("user_id",UserManager.getInstance(getActivity()).getUser().getUser_id());
            mBindPhoneLoader.addLoadParam(loadParam);
            mBindPhoneLoader.loadResource();
        }
    };

    private BindPhoneLoader mBindPhoneLoader;
    private VerficationLoader mVerifyGetLoader;
    /**
     * Handles the replies of both loaders and tells them apart by action. A reply without the
     * "baseloader_status" extra counts as a failure.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (intent.getAction().equals(mVerifyGetLoader.getAction())) {
                if (status) {
                    // The countdown's first tick comes 2 s after a successful code request, and
                    // setProgress(100) takes the button out of its spinner.
                    mHandler.postDelayed(mRunnable, 2000);
                    Toast.makeText(App.mContext, getString(R.string.login_get_verfication_success), Toast.LENGTH_LONG).show();
                    CircularProgressButton button = getView().findViewById(App.id("get_ver_button"));
                    button.setProgress(100);
                } else {
                    // On failure the server message is shown, -1 puts the button in its error
                    // state, and enabling it lets the user try again.
                    String message = intent.getStringExtra("message");
                    Toast.makeText(App.mContext, message, Toast.LENGTH_LONG).show();
                    CircularProgressButton button = getView().findViewById(App.id("get_ver_button"));
                    button.setProgress(-1);
                    button.setEnabled(true);
                }
            } else if (intent.getAction().equals(mBindPhoneLoader.getAction())) {
                // Every bind reply, success or failure, first stops the sign-in spinner.
                showProgress(false);
                if (status) {
                    mBindPhoneFragmentListener.bindPhoneSuccess();
                } else {
                    final String message=intent.getStringExtra("message");
                    // A message that mentions the verification code (验证码) is only toasted, so the
                    // user can type the code again. Any other failure opens the already-bound
                    // dialog.
                    if(message.contains("验证码")) {
                        Toast.makeText(getContext(), intent.getStringExtra("message"), Toast.LENGTH_LONG).show();

                    }else {
                        showHaveBindTBDialog(intent.getStringExtra("phone"));
                    }

                }
            }
        }
    };

    private BindPhoneFragmentListener mBindPhoneFragmentListener;

    /**
     * The arguments are an empty Bundle, and nothing is read from them.
     */
    public static BindPhoneFragment newInstance() {
        BindPhoneFragment fragment = new BindPhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(com.lf.coupon.R.layout.fragment_bindphone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneNumber = view.findViewById(com.lf.coupon.R.id.activity_bindphone_number_tip);
        mVerifyNumber = view.findViewById(com.lf.coupon.R.id.activity_bindphone_verify_tip);
        // The loaders are built before the receiver is registered because the filter needs each
        // loader's getAction(). BindPhoneLoader keeps the user fetched at this moment.
        mVerifyGetLoader = new VerficationLoader(getActivity());
        mBindPhoneLoader = new BindPhoneLoader(getActivity(), UserManager.getInstance(getActivity()).getUser());
        //注册验证码和绑定广播
        IntentFilter intentFilter = new IntentFilter(mVerifyGetLoader.getAction());
        intentFilter.addAction(mBindPhoneLoader.getAction());
        // Registered on the activity, which matches the unregister call in onDestroy.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        getView().findViewById(App.id("get_ver_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVer(v);
            }
        });
        getView().findViewById(App.id("sign_in_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(v);
            }
        });
        // Underlined help link that opens the url_get_ver_fail page through
        // CouponManager.openHelp.
        final TextView helpText = getView().findViewById(com.lf.coupon.R.id.tv_code_help);
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        helpText.getPaint().setAntiAlias(true);
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponManager.openHelp(getContext(),getString(com.lf.coupon.R.string.url_get_ver_fail));
            }
        });
    }

    /**
     * Ignores taps while the button is at progress 50, the spinner state set below, or while a
     * code request is still loading. The phone must be non-empty and exactly 11 characters;
     * "1380013800", with 10, is rejected with error_invalid_phone and the field gets focus.
     */
    public void getVer(View v) {
        CircularProgressButton button = (CircularProgressButton) v;
        if (button.getProgress() == 50) {
            return;
        }
        if (mVerifyGetLoader.getLoadingStaus() == NetLoader.EnumLoadingStatus.Loading) {
            return;
        }
        View focusView = null;
        boolean cancel = false;
        mPhoneNumber.setError(null);
        phone = mPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mPhoneNumber.setError(getString(com.lf.coupon.R.string.error_field_required));
            focusView = mPhoneNumber;
            cancel = true;
        } else if (phone.length() != 11) {
            mPhoneNumber.setError(getString(com.lf.coupon.R.string.error_invalid_phone));
            focusView = mPhoneNumber;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Setting 0 and then 50 returns the button to idle before it enters the indeterminate
            // spinner, and the 50 also arms the guard above.
            button.setIndeterminateProgressMode(true);
            button.setProgress(0);
            button.setProgress(50);
            mHandler.postDelayed(mGetVerRunnable, 1000);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; if it doesn't, attaching fails with a
        // RuntimeException.
        if (context instanceof BindPhoneFragmentListener) {
            mBindPhoneFragmentListener = (BindPhoneFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBindPhoneFragmentListener = null;
        // Drops every pending runnable, so no countdown tick or delayed request touches the view
        // after detach.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Checks the code first and the phone second, so when both are invalid the phone field gets
     * focus. The code must be exactly 4 characters, and empty or wrong-length input gets the same
     * error_invalid_ver. The phone follows getVer's rules, and a tap while the sign-in button is
     * at 50 is ignored.
     */
    public void attemptLogin(View v) {
        CircularProgressButton button =  getView().findViewById(com.lf.coupon.R.id.sign_in_button);
        if (button.getProgress() == 50) {
            return;
        }
        View focusView = null;
        boolean cancel = false;

        // Reset errors.
        mPhoneNumber.setError(null);
        mVerifyNumber.setError(null);
        phone = mPhoneNumber.getText().toString();
        ver = mVerifyNumber.getText().toString();

        if (TextUtils.isEmpty(ver)) {
            mVerifyNumber.setError(getString(com.lf.coupon.R.string.error_invalid_ver));
            focusView = mVerifyNumber;
            cancel = true;
        } else if (ver.length() != 4) {
            mVerifyNumber.setError(getString(com.lf.coupon.R.string.error_invalid_ver));
            focusView = mVerifyNumber;
            cancel = true;
        }

        if (TextUtils.isEmpty(phone)) {
            mPhoneNumber.setError(getString(com.lf.coupon.R.string.error_field_required));
            focusView = mPhoneNumber;
            cancel = true;
        } else if (phone.length() != 11) {
            mPhoneNumber.setError(getString(com.lf.coupon.R.string.error_invalid_phone));
            focusView = mPhoneNumber;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            mHandler.postDelayed(mRALRunnable, 1500);
        }
    }

    /**
     * Shows or resets the progress state of the sign-in button.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        CircularProgressButton button = (CircularProgressButton) getView().findViewById(com.lf.coupon.R.id.sign_in_button);
        if (show) {
            // Uses the same 0-then-50 steps as getVer; the 50 state is what attemptLogin's guard
            // checks for.
            button.setIndeterminateProgressMode(true);
            button.setProgress(0);
            button.setProgress(50);
        } else {
            button.setProgress(0);
        }
    }

    /**
     * Token that names the already-bound dialog to DialogManager, used to show it and to dismiss
     * it from each button.
     */
    private static String DIALOG_HAVE_BIND_TB="dialog_have_bind_tb";

    private void showHaveBindTBDialog(String phone) {
        View loginMainView = LayoutInflater.from(getContext()).inflate(com.lf.coupon.R.layout.dialog_fail_close, null);
        TextView title = loginMainView.findViewById(com.lf.coupon.R.id.dialog_title);
        title.setText(getString(com.lf.coupon.R.string.login_tb_binded_title));
        TextView des = loginMainView.findViewById(com.lf.coupon.R.id.dialog_des);
        des.setText(getString(com.lf.coupon.R.string.login_tb_binded_message));

        // Maps each clickable view id in the dialog layout to its label; the close icon gets an
        // empty label.
        HashMap<Integer, String> buttons = new HashMap<>();
        buttons.put(com.lf.coupon.R.id.authorize_submit, getString(com.lf.coupon.R.string.login_phone_binded_ok));
        buttons.put(com.lf.coupon.R.id.authorize_cancle, getString(com.lf.coupon.R.string.login_phone_binded_cancel));
        buttons.put(com.lf.coupon.R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(getActivity(), loginMainView, buttons, DIALOG_HAVE_BIND_TB, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String token) {
                // Confirm clears the platform auth user, opens UserLoginActivity with can_regist
                // set to "can_not", dismisses the dialog and finishes the host activity. Cancel
                // clears both inputs so another number can be entered, and close only dismisses.
                if (view.getId() == com.lf.coupon.R.id.authorize_submit) {
                    UserManager.getInstance().setPlatformAuthUser(null);
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    intent.putExtra("can_regist", "can_not");
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_HAVE_BIND_TB);
                    getActivity().finish();
                } else if (view.getId() == com.lf.coupon.R.id.authorize_cancle) {
                    mPhoneNumber.setText("");
                    mVerifyNumber.setText("");
                    DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_HAVE_BIND_TB);
                } else if (view.getId() == com.lf.coupon.R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_HAVE_BIND_TB);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated, and also stops the two runnables that
        // would update the view.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        mHandler.removeCallbacks(mGetVerRunnable);
        mHandler.removeCallbacks(mRunnable);
    }

    public interface BindPhoneFragmentListener {
        /**
         * Called by the receiver when BindPhoneLoader reports success.
         */
        void bindPhoneSuccess();

        void bindPhoneFail();
    }

}
