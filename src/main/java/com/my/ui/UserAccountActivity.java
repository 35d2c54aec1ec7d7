/*
 * Shows the signed-in user's account details and sends each row tap to the screen that edits it.
 * onCreate sets this activity as the listener for every row and registers one receiver for
 * UserManager's update, bind, unbind and logout actions. The receiver closes the screen on logout
 * and redraws it through showUser on every other action. onResume also calls showUser. The logout
 * row opens a confirm dialog whose quit button calls the static logout and then closes the screen.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CancellationActivity;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;

/**
 * 账号页：头像、昵称和编号，手机号、授权、支付宝、微信号、邀请码各一行，注销账号和退出登录
 */
public class UserAccountActivity extends BaseTitleActivity implements View.OnClickListener {

    private static final String DIALOG_LOGOUT = "Dialog_Account_Logout";

    /**
     * Only the logout action closes the screen; any other registered action redraws it, since all
     * of them can change the user's values.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserManager.getInstance().getActionLogout().equals(intent.getAction())) {
                finish();
            } else {
                showUser();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        // onClick tells the rows apart by view id, so a new row needs both an id here and a branch
        // in onClick.
        int[] rows = {R.id.account_phone_layout, R.id.account_authorize_layout, R.id.account_alipay_layout,
                R.id.account_wx_layout, R.id.account_invite_layout, R.id.account_cancel_layout, R.id.account_logout};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        IntentFilter filter = new IntentFilter();
        // The receiver is registered here and unregistered in onDestroy, and the two calls must
        // stay paired: unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        filter.addAction(UserManager.getInstance(this).getUpdateUserAction());
        filter.addAction(UserManager.getInstance(this).getBindAction());
        filter.addAction(UserManager.getInstance(this).getUnBindAction());
        filter.addAction(UserManager.getInstance(this).getActionLogout());
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume shows values changed on the screens this one opens, even when
        // no broadcast came.
        showUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void showUser() {
        // The user is read fresh on each call, so the view always matches UserManager's current
        // copy.
        User user = UserManager.getInstance(this).getUser();
        ((TextView) findViewById(R.id.account_name)).setText(user.getName());
        ((TextView) findViewById(R.id.account_id)).setText(user.getUser_id());
        // These four values go through setValue, so an empty value shows the not-bound text. The
        // name and id are set as they come.
        setValue(R.id.account_phone, user.getPhone());
        setValue(R.id.account_alipay, user.getAlipay_account());
        setValue(R.id.account_wx, user.getWx_account());
        setValue(R.id.account_invite, user.getFriend_code());
        // With no icon URL nothing is loaded, and the image view keeps what it already showed.
        if (!TextUtils.isEmpty(user.getIcon_url())) {
            Glide.with(this).load(user.getIcon_url())
                    .transform(new CircleImageView.GlideCircleTransform(this))
                    .into((ImageView) findViewById(R.id.account_icon));
        }
    }

    /**
     * 空值显示“未绑定”
     */
    private void setValue(int id, String value) {
        ((TextView) findViewById(id)).setText(TextUtils.isEmpty(value) ? getString(R.string.account_not_bind) : value);
    }

    @Override
    public void onClick(View v) {
        // The user is read at tap time, so the phone row picks bind or change from current data.
        User user = UserManager.getInstance(this).getUser();
        int id = v.getId();
        if (id == R.id.account_phone_layout) {
            // 已有手机号则更换，没有则绑定
            startActivity(new Intent(this, TextUtils.isEmpty(user.getPhone()) ? BindPhoneActivity.class : ChangePhoneActivity.class));
        } else if (id == R.id.account_authorize_layout) {
            startActivity(new Intent(this, UserAuthorizeActivity.class));
        } else if (id == R.id.account_alipay_layout) {
            startActivity(new Intent(this, BindAliPayNumActivity.class));
        } else if (id == R.id.account_wx_layout) {
            startActivity(new Intent(this, BindWxNumActivity.class));
        } else if (id == R.id.account_invite_layout) {
            // Once a friend code is set, tapping the invite row does nothing.
            if (TextUtils.isEmpty(user.getFriend_code())) {
                startActivity(new Intent(this, BindInviteCodeActivity.class));
            }
        } else if (id == R.id.account_cancel_layout) {
            startActivity(new Intent(this, CancellationActivity.class));
        } else if (id == R.id.account_logout) {
            showLogoutDialog();
        }
    }

    private void showLogoutDialog() {
        // The map pairs the dialog layout's two button ids with their texts, and DIALOG_LOGOUT
        // names the dialog so the callback can close it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_account_logout, null);
        HashMap<Integer, String> items = new HashMap<>();
        items.put(R.id.dialog_account_logout_quit, getString(R.string.dialog_account_logout));
        items.put(R.id.dialog_account_logout_cancel, getString(R.string.dialog_account_logout_cancel));
        DialogManager.getDialogManager().onShow(this, view, items, DIALOG_LOGOUT, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String dialogID) {
                // Either button closes the dialog; only the quit button logs out and closes this
                // screen.
                DialogManager.getDialogManager().onCancel(UserAccountActivity.this, DIALOG_LOGOUT);
                if (view.getId() == R.id.dialog_account_logout_quit) {
                    logout(UserAccountActivity.this);
                    finish();
                }
            }
        });
    }

    /**
     * 退出登录：清除本地用户、百川登录、淘宝授权、IM 登录和推送别名
     */
    public static void logout(Context context) {
        // The id is read before UserManager.logout so that it is still at hand for removing the
        // push alias at the end.
        String userId = UserManager.getInstance().getUser().getUser_id();
        UserManager.getInstance().logout();
        // Both callbacks are empty, so the outcome of this logout is ignored and the steps below
        // run straight after the call.
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        TokenManager.getInstance(context).deleteToken();
        ImManager.getInstance().logout();
        // Any exception from removing the alias is swallowed, so it cannot undo or interrupt the
        // steps already done above.
        try {
            PushAgent.getInstance(context).deleteAlias(userId, "phone", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                }
            });
        } catch (Exception e) {
        }
    }
}
