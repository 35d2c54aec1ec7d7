/*
 * Shows an account-error screen and, through logout, clears the user's session across several
 * services before closing. The screen's title, message and description come from the launching
 * intent's "title", "msg" and "desc" extras. logout first resets CouponManager.accountErrow to 0
 * and logs out of UserManager. When a user was logged in, it also reads their id first, because
 * the push alias removal at the end needs it. Back presses are ignored, so this screen never
 * closes itself from the back key.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.app.App;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.tools.datacollect.DataCollect;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class AccountErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_error);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        TextView title = (TextView) findViewById(R.id.update_dialog_text_title);
        TextView dialog_text_2 = (TextView) findViewById(R.id.dialog_text_2);
        TextView update_dialog_text_message = (TextView) findViewById(R.id.update_dialog_text_message);

        // A missing extra gives null, which TextView shows as empty text.
        title.setText(getIntent().getStringExtra("title"));
        dialog_text_2.setText(getIntent().getStringExtra("msg"));
        update_dialog_text_message.setText(getIntent().getStringExtra("desc"));
        DataCollect.getInstance(App.mContext).addEvent(AccountErrorActivity.this,"activity_account_erro","open");
    }
    /**
     * When nobody is logged in, only the flag reset and the UserManager logout run. The Alibc,
     * token, IM and push cleanup is skipped because there is no user id to clear.
     */
    public void logout(View view){
        String userid = null;
        if (!UserManager.getInstance().isLogin()) {
            CouponManager.accountErrow = 0;
            UserManager.getInstance().logout();
            finish();
            return;
        }
        // Captured before UserManager.logout so deleteAlias below still has the id.
        userid = UserManager.getInstance().getUser().getUser_id();
        CouponManager.accountErrow = 0;
        UserManager.getInstance().logout();
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Both callbacks are empty, so the Alibc logout result is ignored and finish() does not
        // wait for it.
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickname) {
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
        TokenManager.getInstance(AccountErrorActivity.this).deleteToken();
        ImManager.getInstance().logout();
        // A failing alias removal is swallowed so that finish() still runs.
        try {
            PushAgent.getInstance(AccountErrorActivity.this).deleteAlias(userid, "phone", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.i("ccc", "deleteAlias  " + b + " " + s);
                }
            });
        }catch (Exception e) {}
        finish();
    }
    @Override
    public void onBackPressed() {
    }
}
