/*
 * Shows and changes the WeChat and Taobao bindings of the logged-in user. The bindWechat and
 * bindTaobao click handlers either start a bind or show a confirm dialog that unbinds. A WeChat
 * bind goes through Umeng platform authorization; its onComplete callback builds a profile User
 * and asks UserManager to bind. UserManager reports update, bind and unbind results as broadcasts
 * to mReceiver, which closes the wait dialog, refreshes the labels and shows toasts or follow-up
 * dialogs. The receiver is registered in onCreate and unregistered in onDestroy, and
 * onActivityResult passes results on to UMShareAPI.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementing UMAuthListener lets the activity pass itself as the callback to getPlatformInfo in
 * bindWechat.
 */
public class UserAuthorizeActivity extends BaseTitleActivity implements UMAuthListener {
    /**
     * These tags name dialogs to DialogManager, so each onCancel closes the dialog that the
     * matching onShow opened under the same tag.
     */
    private static String DIALOG_UNBIND_WX = "DIALOG_UNBIND_WX";
    private static String DIALOG_UNBIND_TB = "DIALOG_UNBIND_TB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_aythorize);
        refreshShow();
        // The action strings come from UserManager, the same source that the equals checks in
        // mReceiver use to tell the three broadcasts apart.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
        mFilter.addAction(UserManager.getInstance(App.mContext).getBindAction());
        mFilter.addAction(UserManager.getInstance(App.mContext).getUnBindAction());
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshShow();
    }

    /**
     * Each label shows bound when the matching field (wechat or special_id) is non-empty and
     * unbound otherwise. When nobody is logged in, the labels are not touched and keep whatever
     * text they had.
     */
    private void refreshShow() {
        if (UserManager.getInstance().isLogin()) {
            User user = UserManager.getInstance().getUser();
            if (!TextUtils.isEmpty(user.getWechat())) {
                ((TextView) findViewById(R.id.account_text_wechat)).setText(R.string.account_binded);
            } else {
                ((TextView) findViewById(R.id.account_text_wechat)).setText(R.string.account_unbinded);
            }
            if (!TextUtils.isEmpty(user.getSpecial_id())) {
                ((TextView) findViewById(R.id.account_text_taobao)).setText(R.string.account_binded);
            } else {
                ((TextView) findViewById(R.id.account_text_taobao)).setText(R.string.account_unbinded);
            }
        }
    }

    /**
     * Does nothing when nobody is logged in. An empty wechat field means not bound, so it starts
     * authorization; otherwise it offers to unbind.
     */
    public void bindWechat(View view) {
        if (!UserManager.getInstance().isLogin()) return;
        if (TextUtils.isEmpty(UserManager.getInstance().getUser().getWechat())) {
            // This wait dialog stays up until onError, onCancel or the bind broadcast in mReceiver
            // closes it; onComplete itself does not close it.
            WaitDialog.show(this, "", true);
            // The app id and secret are read from the keys "wxappid" and "wxsecret" through
            // SoftwareData. They are set before the request below so the request uses them.
            PlatformConfig.setWeixin(SoftwareData.getMetaData("wxappid", this), SoftwareData.getMetaData("wxsecret", this));
            // The result comes back through this activity's onComplete, onError or onCancel.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
            DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.account_bind_wx), "bind");
        } else {
            showUnBindWxDialog();
            DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.account_bind_wx), "unbind");
        }
    }

    /**
     * On confirm, it asks UserManager to unbind and shows a wait dialog; the unbind broadcast
     * closes that dialog. Cancel only closes the confirm dialog. Each choice logs its own event.
     */
    private void showUnBindWxDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_account_login, null);
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_title);
        textView.setText(getString(R.string.unbind_wx_title));
        String des = getString(R.string.unbind_wx_des);
        TextView mDes = ((TextView) contentView.findViewById(R.id.dialog_des));
        mDes.setText(des);
        // Maps button ids from the dialog_account_logout layout to the texts shown on them. The
        // "home" button becomes the confirm-unbind button and the "login" button becomes cancel.
        HashMap<Integer, String> mTextIds = new HashMap<>();
        mTextIds.put(R.id.dialog_account_logout_home, getString(R.string.unbind_btn));
        mTextIds.put(R.id.dialog_account_logout_login, getString(R.string.unbind_btn_cancel));
        DialogManager.getDialogManager().onShow(this, contentView, mTextIds, DIALOG_UNBIND_WX, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.dialog_account_logout_home) {
                    UserManager.getInstance().unBindWechat();
                    WaitDialog.show(UserAuthorizeActivity.this, "", true);
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_UNBIND_WX);
                    DataCollect.getInstance(App.mContext).addEvent(UserAuthorizeActivity.this, getString(R.string.account_bind_wx), "unbind_sure");
                } else if (view.getId() == R.id.dialog_account_logout_login) {
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_UNBIND_WX);
                    DataCollect.getInstance(App.mContext).addEvent(UserAuthorizeActivity.this, getString(R.string.account_bind_wx), "unbind_cancel");
                }
            }
        });
    }

    /**
     * Works like showUnBindWxDialog with Taobao texts. On confirm it first logs out of AlibcLogin,
     * ignoring the result through empty callbacks, then asks UserManager to unbind Taobao.
     */
    private void showUnBindTbDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_account_login, null);
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_title);
        textView.setText(getString(R.string.unbind_tb_title));
        TextView mDes = ((TextView) contentView.findViewById(R.id.dialog_des));
        String des = getString(R.string.unbind_tb_des);
        mDes.setText(des);
        HashMap<Integer, String> mTextIds = new HashMap<>();
        mTextIds.put(R.id.dialog_account_logout_home, getString(R.string.unbind_btn));
        mTextIds.put(R.id.dialog_account_logout_login, getString(R.string.unbind_btn_cancel));
        DialogManager.getDialogManager().onShow(this, contentView, mTextIds, DIALOG_UNBIND_TB, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.dialog_account_logout_home) {
                    AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                        @Override
                        public void onFailure(int code, String msg) {

                        }

                        @Override
                        public void onSuccess(int code, String msg, String msg1) {
                        }
                    });
                    UserManager.getInstance().unBindTaoBao();
                    WaitDialog.show(UserAuthorizeActivity.this, "", true);
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_UNBIND_TB);
                } else if (view.getId() == R.id.dialog_account_logout_login) {
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_UNBIND_TB);
                }
            }
        });
    }

    /**
     * Does nothing when nobody is logged in. An empty special_id means Taobao is not bound, so it
     * starts CouponManager.tbLogin; otherwise it shows the unbind dialog.
     */
    public void bindTaobao(View view) {
        if (!UserManager.getInstance().isLogin()) return;
        if (TextUtils.isEmpty(UserManager.getInstance().getUser().getSpecial_id())) {
            CouponManager.tbLogin(this);
            DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.account_bind), "bind_tb");
        } else {
            showUnBindTbDialog();
            DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.account_bind), "un_bind_tb");

        }
    }

    private Session tbSession;
    /**
     * The profile from the latest platform authorization, built in onComplete and handed to
     * UserManager.
     */
    private User mPlatformAuthUser;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "baseloader_status" extra marks success for all three actions. When it is absent
            // the broadcast counts as failed.
            boolean isOK = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(UserManager.getInstance(App.mContext).getUpdateUserAction())) {
                {
                    if (isOK) {
                        refreshShow();
                    }
                }
            } else if (action.equals(UserManager.getInstance(App.mContext).getBindAction())) {
                // Every bind result, success or failure, ends the wait started by bindWechat.
                WaitDialog.cancel(UserAuthorizeActivity.this);
                if (isOK) {
                    refreshShow();
                    // Only one toast is shown, chosen by the first non-empty extra in the order
                    // wechat_app_id, taobao_id, alipay_account, wx_account. For example, a
                    // broadcast with both wechat_app_id and taobao_id gets only the WeChat toast.
                    // Only the non-WeChat branches log a success event here; WeChat success is
                    // logged below.
                    if (!TextUtils.isEmpty(intent.getStringExtra("wechat_app_id"))) {//微信
                        Toast.makeText(context, getString(R.string.account_bind_success_wechat), Toast.LENGTH_LONG).show();

                    } else if (!TextUtils.isEmpty(intent.getStringExtra("taobao_id"))) {  //淘宝
                        Toast.makeText(context, getString(R.string.account_bind_success_tb), Toast.LENGTH_LONG).show();
                        DataCollect.getInstance(App.mContext).addEvent(UserAuthorizeActivity.this, getString(R.string.account_bind), "success_tb");
                    } else if (!TextUtils.isEmpty(intent.getStringExtra("alipay_account"))) {
                        Toast.makeText(context, getString(R.string.account_bind_success_alipay), Toast.LENGTH_LONG).show();
                        DataCollect.getInstance(App.mContext).addEvent(UserAuthorizeActivity.this, getString(R.string.account_bind), "success_ali");
                    } else if (!TextUtils.isEmpty(intent.getStringExtra("wx_account"))) {
                        Toast.makeText(context, getString(R.string.account_bind_success_wechat_num), Toast.LENGTH_LONG).show();
                        DataCollect.getInstance(App.mContext).addEvent(UserAuthorizeActivity.this, getString(R.string.account_bind), "success_wxnum");
                    }
                    // After a WeChat bind, this compares the stored user with the profile from
                    // authorization. If either is null, it returns with no upload and no dialog.
                    if (!TextUtils.isEmpty(intent.getStringExtra("wechat_app_id"))) {
                        DataCollect.getInstance(App.mContext).addEvent(UserAuthorizeActivity.this, getString(R.string.account_bind_wx), "bind_success");
                        User user = UserManager.getInstance(App.mContext).getUser();
                        if (user == null) return;
                        User wx_u = UserManager.getInstance().getPlatformAuthUser();
                        if (wx_u == null) return;
                        // If the stored user has no real name, icon, gender, province or city, the
                        // WeChat profile is uploaded without asking.
                        if (TextUtils.isEmpty(user.getRealName()) && TextUtils.isEmpty(user.getIcon_url()) && TextUtils.isEmpty(user.getGender()) && TextUtils.isEmpty(user.getProvince()) && TextUtils.isEmpty(user.getCity())) {
                            UserManager.getInstance().uploadUserInfo();
                        } else {
                            // Otherwise it asks with a dialog, unless both names are non-empty and
                            // equal. For example, stored "Li" against WeChat "Li" asks nothing,
                            // but a stored empty name always asks.
                            if (!(!TextUtils.isEmpty(wx_u.getName()) && !TextUtils.isEmpty(user.getName()) && wx_u.getName().equals(user.getName()))) {
                                if (getIsAlive())
                                    showUploadWxInfoDialog();
                            }
                        }
                    }
                } else {//绑定失败
                    // On failure, a taobao_id extra triggers an AlibcLogin logout whose result is
                    // ignored. A wechat extra instead opens the WeChat failure dialog with the
                    // broadcast's message. The message toast below is shown in every failure case.
                    if (!TextUtils.isEmpty(intent.getStringExtra("taobao_id"))) {
                        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                            @Override
                            public void onFailure(int code, String msg) {

                            }

                            @Override
                            public void onSuccess(int code, String msg, String msg1) {
                            }
                        });
                    } else if (!TextUtils.isEmpty(intent.getStringExtra("wechat"))) {
                        showWXLoginFailDialog(intent.getStringExtra("message"));
                    }

                    Toast.makeText(UserAuthorizeActivity.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (action.equals(UserManager.getInstance(App.mContext).getUnBindAction())) {
                // Any exception while closing the wait dialog or refreshing the labels is caught
                // and dropped.
                try {
                    WaitDialog.cancel(UserAuthorizeActivity.this);
                    refreshShow();
                } catch (Exception e) {
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate. Without it the receiver would stay
        // registered after the activity is destroyed.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    /**
     * Turns the authorization map into mPlatformAuthUser. Name prefers "screen_name" over "name",
     * and icon prefers "profile_image_url" over "iconurl". Only WEIXIN goes on to bindWechat; QQ
     * stores just the profile, keeping the open id via setQq. For any other platform, whatever
     * mPlatformAuthUser already holds is passed to UserManager. Exceptions are caught and dropped.
     */
    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
        try {
            if (SHARE_MEDIA.WEIXIN == platform) {
                // Falls back to "uid" when "unionid" is empty. For example, unionid "" with uid
                // "u1" gives "u1".
                String unionid = "";
                if (TextUtils.isEmpty(map.get("unionid"))) {
                    unionid = map.get("uid");
                } else {
                    unionid = map.get("unionid");
                }
                String openid = map.get("openid");
                mPlatformAuthUser = new User();
                mPlatformAuthUser.setUnionid(unionid);
                mPlatformAuthUser.setWechat(openid);
                if (!TextUtils.isEmpty(map.get("screen_name"))) {
                    mPlatformAuthUser.setName(map.get("screen_name"));
                } else if (!TextUtils.isEmpty(map.get("name"))) {
                    mPlatformAuthUser.setName(map.get("name"));
                }
                if (!TextUtils.isEmpty(map.get("profile_image_url"))) {
                    mPlatformAuthUser.setIcon_url(map.get("profile_image_url"));
                } else if (!TextUtils.isEmpty(map.get("iconurl"))) {
                    mPlatformAuthUser.setIcon_url(map.get("iconurl"));
                }
                // Only the two gender strings shown here map to "1" and "2". Any other value
                // leaves gender unset.
                if ("男".equals(map.get("gender"))) {
                    mPlatformAuthUser.setGender("1");
                } else if ("女".equals(map.get("gender"))) {
                    mPlatformAuthUser.setGender("2");
                }
                if (!TextUtils.isEmpty(map.get("province"))) {
                    mPlatformAuthUser.setProvince(map.get("province"));
                }
                if (!TextUtils.isEmpty(map.get("city"))) {
                    mPlatformAuthUser.setCity(map.get("city"));
                }

                // The last argument is passed as true, and the name may be null when neither name
                // key was set. The bind result arrives later as the bind broadcast.
                UserManager.getInstance().bindWechat(openid, unionid, mPlatformAuthUser.getName(), true);
            } else if (SHARE_MEDIA.QQ == platform) {
                // Same fallback as the union id above: "openid" when non-empty, else "uid".
                String openid = "";
                if (TextUtils.isEmpty(map.get("openid"))) {
                    openid = map.get("uid");
                } else {
                    openid = map.get("openid");
                }
                mPlatformAuthUser = new User();
                mPlatformAuthUser.setQq(openid);
                if (!TextUtils.isEmpty(map.get("screen_name"))) {
                    mPlatformAuthUser.setName(map.get("screen_name"));
                } else if (!TextUtils.isEmpty(map.get("name"))) {
                    mPlatformAuthUser.setName(map.get("name"));
                }
                if (!TextUtils.isEmpty(map.get("profile_image_url"))) {
                    mPlatformAuthUser.setIcon_url(map.get("profile_image_url"));
                } else if (!TextUtils.isEmpty(map.get("iconurl"))) {
                    mPlatformAuthUser.setIcon_url(map.get("iconurl"));
                }
                if ("男".equals(map.get("gender"))) {
                    mPlatformAuthUser.setGender("1");
                } else if ("女".equals(map.get("gender"))) {
                    mPlatformAuthUser.setGender("2");
                }
                if (!TextUtils.isEmpty(map.get("province"))) {
                    mPlatformAuthUser.setProvince(map.get("province"));
                }
                if (!TextUtils.isEmpty(map.get("city"))) {
                    mPlatformAuthUser.setCity(map.get("city"));

                }
            }
            // This runs after bindWechat is called. The bind handler in mReceiver reads the
            // profile back through getPlatformAuthUser.
            UserManager.getInstance().setPlatformAuthUser(mPlatformAuthUser);
        } catch (Exception e) {
        }
    }

    /**
     * Handles an authorization error for any platform the same way: an error toast, the WeChat
     * failure dialog with its default description, and closing the wait dialog.
     */
    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        Toast.makeText(this, R.string.login_platform_auth_failed, Toast.LENGTH_LONG).show();
        showWXLoginFailDialog(getString(R.string.login_platform_wx_failed_des));
        WaitDialog.cancel(this);
    }

    /**
     * On cancel, shows a toast and closes the wait dialog; no failure dialog appears.
     */
    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        Toast.makeText(this, R.string.login_platform_auth_cancel, Toast.LENGTH_LONG).show();
        WaitDialog.cancel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the Umeng authorization flow reach this activity here and are passed on to
        // UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    //微信授权失败弹窗
    private String DIALOG_WXLOGIN_FAIL = "dialog_wx_login_fail";


    /**
     * Hides the authorize_cancle view, leaving the submit button and the close icon. Submit opens
     * the help page at url_login_wx_fail and then closes the dialog; close only closes it. It is
     * opened by onError and by failed WeChat bind broadcasts.
     */
    private void showWXLoginFailDialog(String des) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_title);
        textView.setText(getString(R.string.login_platform_wx_failed));
        ((TextView) contentView.findViewById(R.id.dialog_des)).setText(des);
        contentView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        HashMap<Integer, String> mTextIds = new HashMap<>();
        mTextIds.put(R.id.authorize_submit, getString(R.string.login_platform_wx_failed_btn));//解决问题
        mTextIds.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(this, contentView, mTextIds, DIALOG_WXLOGIN_FAIL, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.authorize_submit) {
                    CouponManager.openHelp(UserAuthorizeActivity.this, getString(R.string.url_login_wx_fail));
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_WXLOGIN_FAIL);
                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_WXLOGIN_FAIL);
                }
            }
        });

    }

    //微信授权成功，上传用户信息弹窗
    private String DIALOG_UPLOAD_WX_INFO = "dialog_upload_wx_info";

    /**
     * Uses the same layout as the failure dialog. Submit uploads the user info through UserManager
     * and closes the dialog; the close icon only closes it. It is shown only from the WeChat
     * bind-success branch in mReceiver.
     */
    private void showUploadWxInfoDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_title);
        textView.setText(getString(R.string.login_info_upload));
        ((TextView) contentView.findViewById(R.id.dialog_des)).setText(getString(R.string.login_info_upload_wx_des));
        contentView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        HashMap<Integer, String> mTextIds = new HashMap<>();
        mTextIds.put(R.id.authorize_submit, getString(R.string.login_info_upload_btn));
        mTextIds.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(this, contentView, mTextIds, DIALOG_UPLOAD_WX_INFO, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.authorize_submit) {
                    UserManager.getInstance().uploadUserInfo();
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_UPLOAD_WX_INFO);
                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(UserAuthorizeActivity.this, DIALOG_UPLOAD_WX_INFO);
                }
            }
        });
    }


}
