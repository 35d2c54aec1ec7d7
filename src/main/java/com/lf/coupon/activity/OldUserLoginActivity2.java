/*
 * Second login screen that offers AlibcLogin, WeChat or QQ authorization through UMShareAPI, and
 * phone-number login, and reacts to the login result broadcast. The AlibcLogin and WeChat/QQ paths
 * end in a UserManager login call. The receiver registered in onCreate then closes the screen on
 * success, or on failure picks a dialog by which id extra the broadcast carries. onComplete keeps
 * the authorized profile in mPlatformAuthUser and hands it to UserManager, and the second WeChat
 * failure dialog can pass it on to the phone login screen as JSON.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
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
import com.my.ui.BaseTitleActivity;
import com.my.ui.UserLoginActivity;
import com.my.ui.UserLoginActivityWx;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.HashMap;
import java.util.Map;

public class OldUserLoginActivity2 extends BaseTitleActivity implements UMAuthListener {

    private BroadcastReceiver mReceiver;
    /**
     * Profile built in onComplete from the last WeChat or QQ authorization. It is null until one
     * completes, and it is read when the second WeChat failure dialog sends the user to phone
     * login.
     */
    private User mPlatformAuthUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_user_login2);


        // When getIsAlive() is false, both actions get the same treatment: success closes the
        // screen, and failure closes it only if message contains 禁止登陆. Otherwise only the login
        // action is handled, so register-and-login broadcasts are ignored while getIsAlive() is
        // true.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                boolean status = intent.getBooleanExtra("baseloader_status",false);

                if(!getIsAlive()){
                    if(action.equals(UserManager.getInstance(context).getLoginAction())){
                        if(status){
                            try {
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
                    }else if(action.equals(UserManager.getInstance(context).getRegistAndLoginAction())){
                        if(status){
                            try {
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
                    }
                    return;
                }
                if(action.equals(UserManager.getInstance(context).getLoginAction())){

                    // Closes the wait dialog opened by loginWechat, whatever the status.
                    WaitDialog.cancel(OldUserLoginActivity2.this);

                    if(status){

                        // On success, team info is reloaded before the screen closes.
                        TeamInfoLoader.getInstance(App.mContext).loadResource();

                        // A user with no phone number is sent to BindPhoneActivity. The screen
                        // still finishes, which leaves that activity in front.
                        if(TextUtils.isEmpty( UserManager.getInstance().getUser().getPhone())){
                            Intent mIntent = new Intent(OldUserLoginActivity2.this,BindPhoneActivity.class);
                            startActivity(mIntent);
                        }
                        DataCollect.getInstance(App.mContext).addEvent(OldUserLoginActivity2.this,"old_login_success","success");
                        finish();
                    }else{
                        // A 禁止登陆 message closes the screen and returns before any failure dialog
                        // is chosen.
                        String msg = intent.getStringExtra("message");
                        if(!TextUtils.isEmpty(msg)){
                            if(msg.contains("禁止登陆")){
                                finish();
                                return;
                            }
                        }

                        String wx = intent.getStringExtra("wechat");

                        String tb = intent.getStringExtra("taobao_id");

                        // The wechat extra is checked first, so a broadcast that carries both ids
                        // shows the WeChat dialog. With neither id present, no dialog appears.
                        if(!TextUtils.isEmpty(wx)){
                            showWXLoginFailDialog2();
                        }else if(!TextUtils.isEmpty(tb)){
                            showTBLoginFailDialog();
                        }
                    }
                }

            }
        };

        // Registers for both the login and the register-and-login action that the receiver checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserManager.getInstance(this).getLoginAction());
        filter.addAction(UserManager.getInstance(this).getRegistAndLoginAction());
        registerReceiver(mReceiver, filter);
        DataCollect.getInstance(App.mContext).addEvent(this,"login","show_login");
    }



    //淘宝登录
    public void tb_login(View view) {

        // The View parameter is never read, which is why showWXLoginFailDialog2 can call this with
        // null.
        DataCollect.getInstance(App.mContext).addEvent(this,"old_login_tb","click");

        // Drops the profile that onComplete stored in UserManager before this login begins.
        UserManager.getInstance().setPlatformAuthUser(null);

        // An existing session is logged out before showLogin so the login page appears. If the
        // logout fails, nothing further happens and no toast is shown.
        if(AlibcLogin.getInstance().isLogin()){

            AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int i, String s, String s1) {
                            // The login outcome is not handled here. The receiver's login branch
                            // handles results, and its failure path checks a taobao_id extra.
                            UserManager.getInstance(OldUserLoginActivity2.this).loginByTB(AlibcLogin.getInstance().getSession().openId);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Toast.makeText(OldUserLoginActivity2.this, "登录失败 ", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }else{
            AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    UserManager.getInstance(OldUserLoginActivity2.this).loginByTB(AlibcLogin.getInstance().getSession().openId);
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.i("ccc","onFailure  "+s + "   "+i);
                    Toast.makeText(OldUserLoginActivity2.this, "登录失败 ", Toast.LENGTH_LONG).show();
                }
            });
        }



    }

    public void loginWechat(View v){
        DataCollect.getInstance(App.mContext).addEvent(this,"old_login_wx","click");
        // The wait dialog stays up until onError, onCancel or a login broadcast cancels it,
        // because onComplete does not cancel it.
        WaitDialog.show(this, "", true);
        // The WeChat app id and secret are read from the wxappid and wxsecret meta-data and set
        // before getPlatformInfo, so the request uses them.
        PlatformConfig.setWeixin(SoftwareData.getMetaData("wxappid", this), SoftwareData.getMetaData("wxsecret", this));
        // This activity is the listener, so the result arrives in onComplete, onError or onCancel.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
        DataCollect.getInstance(App.mContext).addEvent(this, this.getString(R.string.login_wx_click_wx), "wechat");
    }

    //手机号登录
    public void loginPhone(View view) {
        DataCollect.getInstance(App.mContext).addEvent(this,"old_login_phone","click");
        // Drops any stored platform profile so the phone screen starts without one.
        UserManager.getInstance().setPlatformAuthUser(null);
        //加上这么条, 禁止手机号注册
        Intent intent = new Intent(this, UserLoginActivity.class);
        intent.putExtra("can_regist","can_not");
        startActivity(intent);
    }

    /**
     * Tag under which DialogManager keeps this dialog. onCancel must pass the same tag to close
     * it.
     */
    private String DIALOG_TBLOGIN_FAIL = "dialog_tb_login_fail";
    private void showTBLoginFailDialog(){

        // Shown when a login broadcast fails with a taobao_id extra. The cancel button is hidden,
        // which leaves only submit and close.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.login_platform_tb_failed_title));
        TextView dialogDes = (TextView) dialogView.findViewById(R.id.dialog_des);
        dialogDes.setText(getString(R.string.login_platform_tb_failed_des));
        View cancelView = dialogView.findViewById(R.id.authorize_cancle);
        cancelView.setVisibility(View.GONE);

        HashMap<Integer, String> mItemStrings = new HashMap<Integer, String>();
        // Maps each clickable view id to its label. iv_close gets an empty label because it shows
        // no text.
        mItemStrings.put(R.id.authorize_submit,getString(R.string.login_platform_tb_failed_btn));
        mItemStrings.put(R.id.iv_close,"");
        DialogManager.getDialogManager().onShow(this, dialogView, mItemStrings, DIALOG_TBLOGIN_FAIL, false, new DialogClickListener() {

            @Override
            public void onDialogItemClick(View view, String text) {
                // Submit switches to UserLoginActivityWx and closes both the dialog and this
                // screen, while close only dismisses the dialog.
                if(view.getId()==R.id.authorize_submit){
                    Intent intent = new Intent(OldUserLoginActivity2.this,UserLoginActivityWx.class);
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_TBLOGIN_FAIL);
                    finish();
                }else if(view.getId()==R.id.iv_close){
                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_TBLOGIN_FAIL);
                }
            }

        });
    }

    private String DIALOG_WXLOGIN_FAIL2 = "dialog_wx_login_fail2";
    private void showWXLoginFailDialog2(){
        // Shown when a login broadcast fails with a wechat extra. Unlike the other two dialogs, it
        // keeps all three buttons.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.login_platform_wx_failed2));
        TextView dialogDes = (TextView) dialogView.findViewById(R.id.dialog_des);
        dialogDes.setText(getString(R.string.login_platform_wx_failed2_des));

        HashMap<Integer, String> mItemStrings = new HashMap<Integer, String>();
        mItemStrings.put(R.id.authorize_submit,getString(R.string.login_platform_wx_failed2_btn));
        mItemStrings.put(R.id.authorize_cancle,getString(R.string.login_platform_tb_failed_btn));
        mItemStrings.put(R.id.iv_close,"");
        DialogManager.getDialogManager().onShow(this, dialogView, mItemStrings, DIALOG_WXLOGIN_FAIL2, false, new DialogClickListener() {

            @Override
            public void onDialogItemClick(View view, String text) {
                // Submit retries through tb_login(null) and dismisses the dialog, leaving this
                // screen open for the broadcast result.
                if(view.getId()==R.id.authorize_submit){
                    //淘宝登录
                    tb_login(null);

                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_WXLOGIN_FAIL2);
                }else if(view.getId()==R.id.iv_close){
                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_WXLOGIN_FAIL2);
                }else if(view.getId()==R.id.authorize_cancle){
                    //跳转到手机号登录页面，带上已授权的用户信息
                    Intent intent = new Intent(OldUserLoginActivity2.this,UserLoginActivity.class);
                    // The profile is serialized with Gson under data only when onComplete has
                    // built one. Otherwise the phone screen opens with no extra.
                    if(mPlatformAuthUser!=null){
                        intent.putExtra("data",new Gson().toJson(mPlatformAuthUser));
                    }
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_WXLOGIN_FAIL2);
                    finish();
                }
            }

        });
    }

    private String DIALOG_WXLOGIN_FAIL = "dialog_wx_login_fail";
    private void showWXLoginFailDialog(){
        // Shown from onError when authorization itself fails, before any login request. Submit
        // opens the url_login_wx_fail help page via CouponManager and, unlike the other dialogs,
        // keeps this screen open.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.login_platform_wx_failed));
        TextView dialogDes = (TextView) dialogView.findViewById(R.id.dialog_des);
        dialogDes.setText(getString(R.string.login_platform_wx_failed_des));
        View cancelView = dialogView.findViewById(R.id.authorize_cancle);
        cancelView.setVisibility(View.GONE);

        HashMap<Integer, String> mItemStrings = new HashMap<Integer, String>();
        mItemStrings.put(R.id.authorize_submit,getString(R.string.login_platform_wx_failed_btn));
        mItemStrings.put(R.id.iv_close,"");
        DialogManager.getDialogManager().onShow(this, dialogView, mItemStrings, DIALOG_WXLOGIN_FAIL, false, new DialogClickListener() {

            @Override
            public void onDialogItemClick(View view, String text) {
                if(view.getId()==R.id.authorize_submit){
                    CouponManager.openHelp(OldUserLoginActivity2.this,getString(R.string.url_login_wx_fail));
                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_WXLOGIN_FAIL);
                }else if(view.getId()==R.id.iv_close){
                    DialogManager.getDialogManager().onCancel(OldUserLoginActivity2.this,DIALOG_WXLOGIN_FAIL);
                }
            }

        });
    }

    @Override
    public void onComplete(SHARE_MEDIA media, int action, Map<String, String> data) {

        // Any exception, such as one from a null data map, is swallowed. A null map fails at the
        // first get, before any login call, so mPlatformAuthUser and UserManager stay as they
        // were.
        try {

            if(SHARE_MEDIA.WEIXIN == media){
                // Uses unionid, and falls back to uid when unionid is missing or empty. openid is
                // kept separately as the wechat id.
                String unionid = data.get("unionid");
                if(TextUtils.isEmpty(unionid)){
                    unionid = data.get("uid");
                }
                String wxid = data.get("openid");

                // The login request is sent before the profile is built, so setPlatformAuthUser
                // runs only after loginByWechat has been called.
                UserManager.getInstance().loginByWechat(wxid,unionid);

                mPlatformAuthUser = new User();
                mPlatformAuthUser.setUnionid(unionid);
                mPlatformAuthUser.setWechat(wxid);
                // The name prefers screen_name over name, and the icon below prefers
                // profile_image_url over iconurl. If both keys are empty, the field is left unset.
                if(!TextUtils.isEmpty(data.get("screen_name"))){
                    mPlatformAuthUser.setName(data.get("screen_name"));
                }else if(!TextUtils.isEmpty(data.get("name"))){
                    mPlatformAuthUser.setName(data.get("name"));
                }

                if(!TextUtils.isEmpty(data.get("profile_image_url"))){
                    mPlatformAuthUser.setIcon_url(data.get("profile_image_url"));
                }else if(!TextUtils.isEmpty(data.get("iconurl"))){
                    mPlatformAuthUser.setIcon_url(data.get("iconurl"));
                }

                // Gender is stored as 1 for 男 and 2 for 女, and any other value leaves it unset.
                if("男".equals(data.get("gender"))){
                    mPlatformAuthUser.setGender("1");
                }else if("女".equals(data.get("gender"))){
                    mPlatformAuthUser.setGender("2");
                }
                if(!TextUtils.isEmpty(data.get("province"))){
                    mPlatformAuthUser.setProvince(data.get("province"));
                }
                if(!TextUtils.isEmpty(data.get("city"))){
                    mPlatformAuthUser.setCity(data.get("city"));
                }

            } else if (SHARE_MEDIA.QQ == media){
                // The id passed to loginByQQ falls back to uid, but setQq below stores only
                // openid, so when openid is missing the profile has no qq id.
                String uid = data.get("openid");
                if(TextUtils.isEmpty(uid)){
                    uid = data.get("uid");
                }

                UserManager.getInstance().loginByQQ(uid);

                mPlatformAuthUser = new User();
                mPlatformAuthUser.setQq(data.get("openid"));
                if(!TextUtils.isEmpty(data.get("screen_name"))){
                    mPlatformAuthUser.setName(data.get("screen_name"));
                }else if(!TextUtils.isEmpty(data.get("name"))){
                    mPlatformAuthUser.setName(data.get("name"));
                }

                if(!TextUtils.isEmpty(data.get("profile_image_url"))){
                    mPlatformAuthUser.setIcon_url(data.get("profile_image_url"));
                }else if(!TextUtils.isEmpty(data.get("iconurl"))){
                    mPlatformAuthUser.setIcon_url(data.get("iconurl"));
                }

                if("男".equals(data.get("gender"))){
                    mPlatformAuthUser.setGender("1");
                }else if("女".equals(data.get("gender"))){
                    mPlatformAuthUser.setGender("2");
                }
                if(!TextUtils.isEmpty(data.get("province"))){
                    mPlatformAuthUser.setProvince(data.get("province"));
                }
                if(!TextUtils.isEmpty(data.get("city"))){
                    mPlatformAuthUser.setCity(data.get("city"));
                }
            }

            // Runs for any media. For media other than WEIXIN and QQ, it passes whatever profile
            // the field already holds, which may be null.
            UserManager.getInstance().setPlatformAuthUser(mPlatformAuthUser);

        } catch (Exception e) {
        }

    }

    @Override
    public void onStart(SHARE_MEDIA media) {
        Log.i("ccc","onStart  "+media);
    }

    @Override
    public void onError(SHARE_MEDIA media, int action, Throwable throwable) {
        Log.i("ccc","onError   授权失败  ");
        // Records the action code with the error event, then shows the authorization-failure
        // dialog.
        DataCollect.getInstance(App.mContext).addEvent(this,this.getString(R.string.login_wx_err),"code:"+action);
        showWXLoginFailDialog();
        WaitDialog.cancel(this);
    }

    @Override
    public void onCancel(SHARE_MEDIA media, int action) {
        Log.i("ccc","onCancel   取消授权  ");
        // A cancelled authorization only removes the wait dialog, and no dialog or event follows.
        WaitDialog.cancel(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so that UMShareAPI can deliver the authorization outcome to this
        // activity's listener methods.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }
}
