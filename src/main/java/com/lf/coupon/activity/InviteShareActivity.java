/*
 * Shows an invite-sharing screen under a translucent status bar, but checks login first. A
 * logged-out user gets a login dialog whose two buttons either close the screen or open the login
 * URL and then close it. A logged-in user goes straight to CouponShare.shareApp. finish is
 * overridden so every close clears the root background and plays a bottom-close animation in place
 * of the default transition.
 */
package com.lf.coupon.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.m.user.UserManager;

import java.util.HashMap;

/**
 * @desc 邀请界面
 */
public class InviteShareActivity extends Activity implements View.OnClickListener{

    private String shareUrl;
    private String shareContent;

    /**
     * Tag under which the login dialog is registered with DialogManager; the same tag is passed to
     * onCancel so that same dialog is the one dismissed.
     */
    private static String mDialog_Login = "Dialog_Login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_invite_share);

        // The translucent flag is applied only on API 19 and up, which matches the KITKAT target
        // of setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            setTranslucentStatus(true);
        }

        if(!UserManager.getInstance().isLogin()){
            final View viewLogin = LayoutInflater.from(this).inflate(R.layout.dialog_account_login, null);
            HashMap<Integer, String> btnMap = new HashMap<Integer, String>();
            btnMap.put(R.id.dialog_account_logout_home, getString(R.string.layout_rebate_home));
            btnMap.put(R.id.dialog_account_logout_login, getString(R.string.layout_rebate_login));
            // btnMap pairs each button id with its label; the listener below branches on those
            // same ids.
            DialogManager.getDialogManager().onShow(InviteShareActivity.this, viewLogin, btnMap, mDialog_Login, false, new DialogClickListener() {
                @Override
                public void onDialogItemClick(View view, String tag) {
                    if(view.getId() == R.id.dialog_account_logout_home){
                        DialogManager.getDialogManager().onCancel(InviteShareActivity.this, mDialog_Login);
                        finish();
                    }else if(view.getId() == R.id.dialog_account_logout_login){
                        // An implicit intent with only data set, so the system resolves whichever
                        // activity handles the login URL string resource.
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(getString(R.string.my_url_login)));
                        startActivity(intent);
                        // The dialog is dismissed by its tag before the activity finishes.
                        DialogManager.getDialogManager().onCancel(InviteShareActivity.this, mDialog_Login);
                        finish();
                    }
                }
            });
        }else{
            openShareImageActivity();
        }
    }

    private void openShareImageActivity() {
        CouponShare share = new CouponShare();
        share.shareApp(this, true);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime through App.id, not through R constants.
        if(v.getId() == App.id("layout_share_cancel")){
            finish();
        }else if(v.getId() == App.id("tv_copy")) {
            TextView edShareText = findViewById(R.id.ed_share_text);
            CouponManager.copy(this, edShareText.getText().toString());
        }
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Turning on sets the bit with OR; turning off clears only that bit with AND NOT, so other
        // window flags are kept.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(); layout_view must exist in the content layout, or decorView is
        // null here.
        View decorView = findViewById(R.id.layout_view);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        // 0 gives the activity underneath no enter animation, while this one leaves with the
        // bottom-close animation.
        overridePendingTransition(0, R.anim.activity_bottom_close_anim);
    }
}
