/*
 * Account cancellation screen. It shows a description with one phrase highlighted and, on confirm,
 * opens a dialog whose confirm button stays locked during a countdown. The countdown runs in
 * time() on a Handler, once a second, and shares the time field with the dialog listener that
 * checks it. When the lock ends, confirming sends the user id to CancelLoader; on success the user
 * is logged out, and on failure the loader's message is shown as a toast.
 */
package com.lf.coupon.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.CancelLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;

public class CancellationActivity extends BaseTitleActivity {

    static String Dialog_Cancel = "Dialog_Cancel";
    Context mContext;
    private Handler mHandler = new Handler();
    private TextView mSureText;
    /**
     * Countdown in seconds; confirm works only once it reaches 0, and setting it to 0 also stops
     * further ticks.
     */
    int time = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cancellation);
        mContext = this;
        TextView textView = findViewById(R.id.tv_des);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String s1 = getString(R.string.account_cancellation_des2);
        sb.append(s1);
        String replace = getString(R.string.account_cancellation_replace2);
        // The highlight covers the first match of the replace string inside the description; for
        // example, a phrase starting at index 10 with length 4 colours characters 10 to 13.
        int index = s1.indexOf(replace);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4000")), index, index + replace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);

        findViewById(R.id.cancel).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.sure).setOnClickListener(v -> {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_account_cancel, null);
            // 设置按钮显示的文字
            HashMap<Integer, String> msgMap = new HashMap<>();
            msgMap.put(R.id.authorize_submit, mContext.getString(R.string.account_cancellation_dialog_sure));
            msgMap.put(R.id.authorize_cancle, mContext.getString(R.string.common_cancel));
            DialogClickListener listener = new DialogClickListener() {
                @Override
                public void onDialogItemClick(View content, String info) {
                    if (content.getId() == R.id.authorize_submit) {
                        // 倒计时结束前不能确认
                        if(time > 0) return;
                        CancelLoader loader = new CancelLoader(mContext, new BaseCallBackLoader.LoaderListener() {
                            @Override
                            public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, BaseCallBackLoader baseCallBackLoader) {
                                if(b){
                                    UserManager.getInstance().logout();
                                }else {
                                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        HashMap<String, String> wrap = new HashMap<>();
                        wrap.put("user_id", UserManager.getInstance().getUser().getUser_id());
                        loader.loadWithParams(wrap);
                    } else if (content.getId() == R.id.authorize_cancle) {
                        // Cancelling sets the countdown to zero, so the pending time() call
                        // returns without touching the dialog, then closes the dialog and the
                        // screen.
                        time = 0;
                        DialogManager.getDialogManager().onCancel(CancellationActivity.this, Dialog_Cancel);
                        finish();
                    }
                }
            };
            DialogManager.getDialogManager().onShow(CancellationActivity.this, view, msgMap, Dialog_Cancel, false, listener);
            // The submit button is looked up after onShow, and the countdown starts from here.
            mSureText = view.findViewById(R.id.authorize_submit);
            time();
        });
    }

    /**
     * Each call counts down first and then relabels: from 5 to 1 the button shows the label plus
     * the seconds left, and at 0 it shows the plain label in the main colour; one more call is
     * posted after that and returns at once.
     */
    private void time(){
        if(time < 1) return;
        time--;
        if(time < 1){
            mSureText.setText(mContext.getString(R.string.account_cancellation_dialog_sure));
            mSureText.setBackgroundColor(getResources().getColor(R.color.main));
        }else {
            mSureText.setText(mContext.getString(R.string.account_cancellation_dialog_sure) + time + "秒");
        }
        mHandler.postDelayed(() -> time(), 1000);
    }
}
