/*
 * Runs the launch screen: it picks the main screen to open next, starts config and ad loading, and
 * holds the jump until named load steps are marked done. Two steps are used here: "login", added
 * after a delayed auto-login and cleared by the login broadcast, and "permissions", added while
 * the user-agreement dialog is open and cleared when the user agrees. The receiver registered in
 * onCreate handles both the ad-entry broadcast, which shows or hides the splash buttons, and the
 * login broadcast; onDestroy unregisters it. Agreement version and permission refusal are kept in
 * the "app_info" preferences, so later launches can skip the dialog or the request.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.activity.PrivacyWebActivity;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.ViewConfig;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Splash;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.activity.BaseWelcomeActivity;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseWelcomeActivity implements PermissionHelper.PermissionCallBack {
    /**
     * Handler bound to the looper of the thread that builds the activity, used only for the
     * delayed auto-login.
     */
    private Handler mHandler = new Handler();
    /**
     * Tag under which DialogManager shows the agreement dialog; the agree button cancels the
     * dialog by the same tag.
     */
    private String Dialog_Permission = "Dialog_permission_get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passed ahead of super.onCreate, so the value is already set when the base class's own
        // creation runs.
        setShortTime(2000);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_welcome);
        // 设置APP状态
        ((CouponApplication) getApplication()).setAppStatus(1);
        SoftwareData.userOpen(getApplicationContext());
        Bundle extras = new Bundle();
        // Forwards the launching intent's "uri" extra, which may be null, to whichever main screen
        // is chosen next.
        extras.putString("uri", getIntent().getStringExtra("uri"));

        // The code_name string resource picks the next screen: the literal below selects
        // NewMainActivity, and any other value selects MyMainActivity.
        if (getString(R.string.code_name).equals("baicai")) {
            setGoToClass("com.lf.coupon.activity.NewMainActivity", extras);
        } else {
            setGoToClass("com.my.coupon.MyMainActivity", extras);
        }
        DataCollect.getInstance(App.mContext).onceEvent(this, "new_user");
        new Config(this).configLoad();// 加载各个参数信息
        new ViewConfig(this).configLoad();
        EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);// 加载广告
        //动态注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        // The filter takes both the ad-entry action and the login action, so mReceiver sees both
        // and tells them apart by action.
        myIntentFilter.addAction(EntryManager.getInstance(this).getAction());
        myIntentFilter.addAction(UserManager.getInstance(this).getLoginAction());
        Log.i("ccc", "action    " + UserManager.getInstance(this).getLoginAction());
        //注册广播
        registerReceiver(mReceiver, myIntentFilter);
        // Auto-login runs 500 ms later. The "login" step is added only if autoLogin() returns
        // true, and the receiver clears it with loadProgressDone("login").
        mHandler.postDelayed(() -> {
            //自动登陆
            if (UserManager.getInstance(WelcomeActivity.this).autoLogin()) {
                addLoadProgressName("login");// 自动登陆，且尚没有自动登陆后，不触发跳转
            }
        }, 500);

        // The list handed to PermissionHelper.requestPermissions in both request paths below.
        ArrayList<String> permissions = new ArrayList<>();
        SharedPreferences sp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // Agreement versioning: "user_agreement" holds the last version agreed to, or 0 if none.
        // With 0 stored and a resource value of 2, the dialog shows. Agreeing stores 2, and on the
        // next launch 2 < 2 fails, so only the permission branch runs. The resource must parse as
        // an int, or onCreate throws.
        int version = Integer.parseInt(getString(R.string.privacy_policy_version));
        if (sp.getInt("user_agreement", 0) < version) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_permission_get, null);
            HashMap<Integer, String> text = new HashMap<>();

            text.put(R.id.btn_1, getString(R.string.activity_welcome_permission_dialog_btn1));
            text.put(R.id.btn_2, getString(R.string.activity_welcome_permission_dialog_btn2));
            text.put(R.id.dialog_title, getString(R.string.activity_welcome_permission_dialog_des1));
            TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
            // Every "app" in the text becomes the app name, and every "x" becomes the agreement
            // link label wrapped in a coloured font tag.
            String des = getString(R.string.activity_welcome_permission_dialog_des).replace("app", getString(R.string.app_name)).replace("x", "<font color='#ed4e17'>" + getString(R.string.activity_welcome_permission_dialog_des1) + "</font>");
            // Html.fromHtml drops plain newlines, so they are turned into <br> tags to keep the
            // line breaks.
            if (des.contains("\n")) {
                des = des.replaceAll("\n", "<br>");
            }
            // Holds the jump while the dialog is open; only the agree button later calls
            // loadProgressDone("permissions").
            addLoadProgressName("permissions");// 未同意协议前，不触发跳转
            // Effectively final copy of the inflated layout for the listener, because the
            // listener's own parameter is also named view.
            View xmlLayout = view;
            // The listener routes by the clicked view id: btn_1 refuses, btn_2 agrees, and
            // dialog_title opens the agreement page.
            DialogManager.getDialogManager().onShow(this, view, text, Dialog_Permission, false, new DialogClickListener() {
                @Override
                public void onDialogItemClick(View view, String tag) {
                    if (view.getId() == R.id.btn_1) {
                        TextView btn1 = (TextView) xmlLayout.findViewById(R.id.btn_1);
                        // Refusal takes two stages. The first tap, while btn_1 still shows its
                        // original label, swaps the dialog to the second-stage title, text and
                        // buttons and logs refusal "1". A tap after the label has changed logs "2"
                        // and closes the activity.
                        if (btn1.getText().equals(getString(R.string.activity_welcome_permission_dialog_btn1))) {
                            TextView dialog_name = (TextView) xmlLayout.findViewById(R.id.dialog_name);
                            dialog_name.setText(getString(R.string.activity_welcome_permission_dialog_2_title));
                            TextView des = (TextView) xmlLayout.findViewById(R.id.dialog_title);
                            des.setText(Html.fromHtml(getString(R.string.activity_welcome_permission_dialog_2_des).replace("x", "<font color='#ed4e17'>" + getString(R.string.activity_welcome_permission_dialog_des1) + "</font>")));
                            btn1.setText(getString(R.string.activity_welcome_permission_dialog_2_btn1));
                            TextView btn2 = (TextView) xmlLayout.findViewById(R.id.btn_2);
                            btn2.setText(getString(R.string.activity_welcome_permission_dialog_2_btn2));
                            //点击不同意
                            DataCollect.getInstance(WelcomeActivity.this).addEvent(WelcomeActivity.this, "agreement_refuse", "1");
                        } else {
                            DataCollect.getInstance(WelcomeActivity.this).addEvent(WelcomeActivity.this, "agreement_refuse", "2");
                            finish();
                        }
                    } else if (view.getId() == R.id.btn_2) {
                        // commit() writes synchronously, so the agreed version is stored before
                        // the SDK init and permission request that follow.
                        sp.edit().putInt("user_agreement", version).commit();// 点击确定后再请求权限
                        DialogManager.getDialogManager().onCancel(WelcomeActivity.this, Dialog_Permission);
                        DataCollect.getInstance(WelcomeActivity.this).addEvent(WelcomeActivity.this, "agreement_agree");
                        // 同意后初始化三方SDK
                        ((com.lf.coupon.CouponApplication) getApplication()).initThirdSdk();
                        //权限
                        if (sp.getInt("permissions_refused", 0) != 1) {
                            // The request is skipped once onRefusedPermissions has stored the flag
                            // 1. Runtime permission requests exist only from API level 23.
                            if (Build.VERSION.SDK_INT >= 23) {
                                PermissionHelper.requestPermissions(WelcomeActivity.this, permissions, WelcomeActivity.this);
                                DataCollect.getInstance(WelcomeActivity.this).onceEvent(WelcomeActivity.this, "on_permissions_begin");
                            }
                        }
                        // Cleared whether or not permissions were requested, so the permission
                        // step never holds the jump after agreement.
                        loadProgressDone("permissions");
                    } else if (view.getId() == R.id.dialog_title) {
                        // 点击连接
                        Intent intent = new Intent(WelcomeActivity.this, PrivacyWebActivity.class);
                        // The agreement page address is org_url followed by org_url_agreement.
                        intent.putExtra("url", getString(R.string.org_url) + getString(R.string.org_url_agreement));
                        startActivity(intent);
                        DataCollect.getInstance(WelcomeActivity.this).addEvent(WelcomeActivity.this, "agreement_show_url");
                    }
                }
            });
            DataCollect.getInstance(WelcomeActivity.this).addEvent(WelcomeActivity.this, "agreement_show");
            // The formatted description goes into the same TextView captured from the inflated
            // layout before the dialog was shown.
            dialog_title.setText(Html.fromHtml(des));
        } else if (sp.getInt("permissions_refused", 0) != 1) {
            //权限
            if (Build.VERSION.SDK_INT >= 23) {
                // Reached only when the stored agreement version is current and permissions were
                // never refused.
                DataCollect.getInstance(WelcomeActivity.this).onceEvent(WelcomeActivity.this, "on_permissions_begin");
                PermissionHelper.requestPermissions(this, permissions, this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataCollect.getInstance(WelcomeActivity.this).onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataCollect.getInstance(WelcomeActivity.this).onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The ad-entry broadcast names the loaded entry in its "id" extra, which is matched
            // against the splash entry id by substring.
            if (EntryManager.getInstance(WelcomeActivity.this).getAction().equals(intent.getAction())) {// 加载开屏数据后
                String id = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(id)) {
                    if (id.contains(getString(R.string.entry_splash_id))) {
                        // With no splash entries, the skip text is hidden. Otherwise skip and
                        // splash_btn are shown, and splash_btn opens the Splash view's current
                        // entry when it has one.
                        if (EntryManager.getInstance(App.mContext).get(getString(R.string.entry_splash_id)).size() == 0) {
                            findViewById(R.id.welcome_text_skip).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.welcome_text_skip).setVisibility(View.VISIBLE);
                            Log.i("ccc", "BroadcastReceiver   getLoginAction ");
                            findViewById(R.id.splash_btn).setVisibility(View.VISIBLE);
                            findViewById(R.id.splash_btn).setOnClickListener((v) -> {
                                Splash splash = (Splash) findViewById(R.id.splash);
                                if (splash.getEntry() != null) {
                                    EntryManager.getInstance(WelcomeActivity.this).goTo(WelcomeActivity.this, splash.getEntry());
                                }
                            });
                        }
                    }
                }
            } else {
                Log.i("ccc", "BroadcastReceiver   getLoginAction ");
                // The filter holds only two actions, so this branch only receives the login
                // action.
                if (intent.getAction().equals(UserManager.getInstance().getLoginAction())) {
                    // After a successful login, activity messages are requested for the user since
                    // the stored "last_time".
                    if (intent.getBooleanExtra("baseloader_status", false) == true) {//已经登陆上
                        //加载活动消息
                        SharedPreferences sp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                        // Spaces become %20 so the time can go into a request query string.
                        String endTime = sp.getString("last_time", "2017-08-17 00:00:00").replace(" ", "%20");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("user_id", UserManager.getInstance(WelcomeActivity.this).getUser().getUser_id());
                        map.put("time", endTime);
                        LastGetActivityMsgLoader.getInstance(WelcomeActivity.this).loadWithParams(map);
                    }
                }
                //跳转
                Log.i("ccc", "BroadcastReceiver   loadProgressDone ");
                // Called for every login broadcast, success or failure, so a failed auto-login
                // still releases the "login" step.
                loadProgressDone("login");
            }
        }
    };

    /**
     * Ends the wait and moves on at once through the base class's goToNext.
     */
    public void skip(View v) {
        goToNext();
    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {
        DataCollect.getInstance(WelcomeActivity.this).onceEvent(WelcomeActivity.this, "on_get_permissions");
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
        DataCollect.getInstance(WelcomeActivity.this).addEvent(WelcomeActivity.this, "permissions_refused");
        // 记录权限被拒绝
        SharedPreferences sp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // Both request paths in onCreate check this flag, so once it is 1, later launches never
        // request permissions again.
        sp.edit().putInt("permissions_refused", 1).commit();
    }
}
