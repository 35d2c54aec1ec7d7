/*
 * Binds an invite code to the signed-in user. The code comes from a resource string, the launching
 * intent or a copied value, or the user types it, and it is posted through the shared
 * BindInviteCodeLoader. The loader's result comes back as a broadcast, which this screen registers
 * for in init and unregisters in onDestroy. On success a reward dialog shows the amount earned and
 * income and team data are refreshed; closing that dialog ends the screen. An optional WeChat
 * number field, prefilled from the user's phone, is checked on manual submit and bound along with
 * the code.
 */
package com.lf.coupon.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.BindInviteCodeLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.tool.RegularMatchTool;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;
import com.zc.coupon.zc.loader.TeamInfoLoader;

/**
 * 绑定邀请码
 */

public class BindInviteCodeActivity extends BaseTitleActivity implements  View.OnClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * Submit control; onClick compares the clicked view against it by identity.
     */
    private View mSubmitBtn;
    private EditText mNumberEditText;
    private EditText mPhoneView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecode);
        // init must run first: it finds the code field used below and registers the result
        // receiver before the auto-submit in bindCode can start the loader.
        init();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        // The code source is chosen in order: a non-empty resource string wins, else the
        // "invite_code" intent extra, else the copied value saved in preferences.
        String invite_code = getString(R.string.invite_bind_code);
        if (TextUtils.isEmpty(invite_code)){
            invite_code = getIntent().getStringExtra("invite_code");
        }
        if (TextUtils.isEmpty(invite_code)){
            SharedPreferences sharedPreferences = getSharedPreferences("copy_info", Context.MODE_PRIVATE);
            invite_code = sharedPreferences.getString("copy_code", "");
            // The copied code is cleared as soon as it is read, so it is used for one launch only.
            sharedPreferences.edit().putString("copy_code", "").commit();
        }
        if (invite_code != null && invite_code.length() > 0){
            String inviteCode = UserManager.getInstance(this).getUser().getInvitation_code();
            // A code equal to the user's own invitation code is never submitted; any other
            // non-empty code fills the field and is submitted at once, without a tap.
            if (TextUtils.isEmpty(inviteCode) || !inviteCode.equals(invite_code)){
                mNumberEditText.setText(invite_code);
                bindCode(invite_code);
            }
        }
       MobclickAgent.onEvent(BindInviteCodeActivity.this, getString(R.string.statistics_invite), getString(R.string.statistics_open_invite));
    }

    private void init(){
        mSubmitBtn =findViewById(App.id("tv_commit"));
        mNumberEditText=(EditText) findViewById(App.id("activity_bindinvitecode_number_tip"));
        mSubmitBtn.setOnClickListener(this);
        findViewById(R.id.iv_question).setOnClickListener(this);
        mPhoneView = (EditText)  findViewById(R.id.phone_edit);
        String phone = UserManager.getInstance(this).getUser().getPhone();
        if (!TextUtils.isEmpty(phone)){
            mPhoneView.setText(phone);
            DataCollect.getInstance(App.mContext).addEvent(BindInviteCodeActivity.this, getString(R.string.login_bind_invite_code), "show");
        }
        IntentFilter intentFilter = new IntentFilter();
        // The filter action comes from the same loader instance that bindCode uses, so this
        // receiver hears that loader's result broadcasts.
        intentFilter.addAction(BindInviteCodeLoader.getInstance(this, UserManager.getInstance(this).getUser()).getAction());
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The jump menu appears only when the "from" extra is "login" and the switch resource is
        // "1"; otherwise nothing is inflated here.
        if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("login")
        && getString(R.string.invite_jump_switch).equals("1")) {
            getMenuInflater().inflate(R.menu.jump, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.base){
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

      @Override
      protected void onDestroy() {
        // Setting the field to null after unregistering stops a second call from unregistering it
        // again.
        if (mBroadcastReceiver != null) {
            this.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
      }
      BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
              if (action.equals(BindInviteCodeLoader.getInstance(BindInviteCodeActivity.this, UserManager.getInstance(BindInviteCodeActivity.this).getUser()).getAction())) {
                  // A missing status extra counts as failure.
                  boolean status = intent.getBooleanExtra("baseloader_status", false);
                  if (status) {
                      WaitDialog.cancel(BindInviteCodeActivity.this);
                      // The amount is read from the loader after the request finishes and shown as
                      // text; for example, 1.5 is shown as "1.5".
                      double money = BindInviteCodeLoader.getInstance(BindInviteCodeActivity.this, UserManager.getInstance(BindInviteCodeActivity.this).getUser()).getMoney();
                      showRewardDialog("" + money );
                      //绑定邀请码，收益要加上多少
                      IncomeLoader.getInstance(BindInviteCodeActivity.this).loadResource();
                      //绑定后立即更新下团队信息
                      TeamInfoLoader.getInstance(context).refreshResource();
                      MobclickAgent.onEvent(BindInviteCodeActivity.this, getString(R.string.statistics_invite), getString(R.string.statistics_bind_invite));
                  } else {
                      WaitDialog.cancel(BindInviteCodeActivity.this);
                      // On failure the code field is emptied, so a new code must be entered, and
                      // the message from the "message" extra is shown as a toast.
                      mNumberEditText.setText("");
                      String msg = intent.getStringExtra("message");
                      CustomToastShow.showToast(BindInviteCodeActivity.this, msg, Toast.LENGTH_SHORT);
                  }
              }
          }
      };

    @Override
    public void onClick(View v) {
        if( v == mSubmitBtn ) {
            MobclickAgent.onEvent(BindInviteCodeActivity.this, getString(R.string.statistics_invite), getString(R.string.statistics_bind_submit));
            String code = mNumberEditText.getText().toString();
            // Only the code is required; an empty phone field is allowed and skips the WeChat
            // check below.
            if (code == null || mNumberEditText.getText().toString().equals("")) {
                CustomToastShow.showToast(this, getString(R.string.invitate_code_empty), Toast.LENGTH_SHORT);
            } else {
                // Reset errors.
                String phone = mPhoneView.getText().toString();
                boolean cancel = false;
                View focusView = null;
                mPhoneView.setError(null);
                // Check for a valid WeChat number.
                if (!TextUtils.isEmpty(phone) && !RegularMatchTool.isWXNumber(phone)) {
                    mPhoneView.setError(getString(R.string.bind_wx_num_error));
                    focusView = mPhoneView;
                    cancel = true;
                }
                String form_code = mNumberEditText.getText().toString();
                if (cancel) {
                    // There was an error; don't submit and focus the field
                    // with the error.
                    focusView.requestFocus();
                } else {
                      bindCode(form_code);
                }
            }
        }else if( v == findViewById(R.id.iv_question) ) {
           // The help text carries the placeholder "app_name", which is replaced here with the
           // app's name before the toast is shown.
           Toast.makeText(this, getString( R.string.activity_bind_invitecode_tip_help).replaceAll("app_name",getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(App.mContext).addEvent(BindInviteCodeActivity.this, getString(R.string.login_bind_invite_code),"click_question");
        }
    }
    /**
     * Starts the bind request; the outcome is delivered later to mBroadcastReceiver, which closes
     * the wait dialog opened here.
     */
    private void bindCode(String forCode){
        String msg= "正在提交...";
        WaitDialog.show(this,msg,true);
        BindInviteCodeLoader inviteCodeLoader = BindInviteCodeLoader.getInstance(this, UserManager.getInstance(this).getUser());
        LoadParam loadParam = new LoadParam();
        // The code and the current user id are sent as POST parameters.
        loadParam.addPostParams("code",forCode);
        loadParam.addPostParams("user_id", UserManager.getInstance(this).getUser().getUser_id());
        inviteCodeLoader.addLoadParam(loadParam);
        inviteCodeLoader.loadResource();
        //绑定微信号
        String phone = mPhoneView.getText().toString();
        // The WeChat number is bound right away, without waiting for the invite-code result; the
        // event log records whether a number was sent.
        if (!TextUtils.isEmpty(phone)){
            UserManager.getInstance().bindWechatNum(phone, true);
            DataCollect.getInstance(App.mContext).addEvent(BindInviteCodeActivity.this, getString(R.string.login_bind_invite_code), "bindwx");
        }else {
            DataCollect.getInstance(App.mContext).addEvent(BindInviteCodeActivity.this, getString(R.string.login_bind_invite_code), "unindwx");
        }
    }

    /**
     * The close icon and any dismissal both call finish, so the screen ends once the reward has
     * been seen.
     */
    public void showRewardDialog(String money){
        View mLayout = LayoutInflater.from(this).inflate(R.layout.dialog_invite_reward_money, null);
        TextView textView = mLayout.findViewById(R.id.tv_money);
        textView.setText(money);
        mLayout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //定义一个Dialog窗口
        Dialog mDialog = new Dialog(this);
        Window mWindow = mDialog.getWindow();
        // The no-title feature is requested before setContentView adds content, as the platform
        // requires.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background means only the inflated layout is drawn, without the default
        // dialog background.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        int screenWidth = ScreenParameter.getDisplayWidthAndHeight(this)[0];
        // The dialog is 90% of the screen width, in integer math; for example, a width of 1080
        // gives 1080*9/10 = 972 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth*9/10, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mDialog.setContentView(mLayout, layoutParams);
        mDialog.show();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }
}
