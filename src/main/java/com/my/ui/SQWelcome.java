/*
 * Runs the launch screen: it records the open, starts config and entry loading, and sets the
 * screen that follows (with the incoming "uri" extra passed along). Named load steps ("login",
 * "permissions") are registered with the base activity and each is marked done later, from the
 * broadcast receiver or the agreement dialog. The stored "user_agreement" version decides whether
 * the two-stage agreement dialog appears before the phone-state permission request. A refusal of
 * that permission is saved, so later launches skip the request.
 */
package com.my.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.lf.entry.EntryManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.activity.BaseWelcomeActivity;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SQWelcome extends BaseWelcomeActivity implements PermissionHelper.PermissionCallBack {

    /**
     * Dialog name used both to show the agreement dialog and to cancel it through DialogManager.
     */
    private String Dialog_Permission = "Dialog_permission_get";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already has this value while its own
        // onCreate runs.
        setShortTime(2000);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_welcome);

        ((CouponApplication) getApplication()).setAppStatus(1);
        SoftwareData.userOpen(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("uri", getIntent().getStringExtra("uri"));
        // The next screen gets the launching intent's "uri" extra in a Bundle; it is null when the
        // intent carried none.
        setGoToClass("com.lf.coupon.activity.NewMainActivity", bundle);

        DataCollect.getInstance(App.mContext).onceEvent(SQWelcome.this, "new_user");
        Config mConfig = new Config(SQWelcome.this);
        mConfig.configLoad();
        EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);

        // One receiver handles both the entry-load broadcast and the login broadcast; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(EntryManager.getInstance(SQWelcome.this).getAction());
        filter.addAction(UserManager.getInstance(SQWelcome.this).getLoginAction());
        Log.i("ccc", "action    " + UserManager.getInstance(SQWelcome.this).getLoginAction());
        registerReceiver(mReceiver, filter);

        // "login" is added only when autoLogin returns true; the receiver's login branch marks it
        // done.
        if (UserManager.getInstance(SQWelcome.this).autoLogin())
            addLoadProgressName("login");

        final ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        final SharedPreferences preferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // Integer.parseInt throws NumberFormatException if the version resource is not a plain
        // integer.
        final int privacy_policy = Integer.parseInt(getString(R.string.privacy_policy_version));
        // The dialog shows whenever the stored version differs from the resource. For example, a
        // stored 0 (never agreed) against a resource value of 3 shows it; after the user agrees, 3
        // is stored and the next launch takes the else branch.
        if (preferences.getInt("user_agreement", 0) != privacy_policy) {
            final View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_permission_get, null);
            HashMap<Integer, String> ids = new HashMap<Integer, String>();
            ids.put(R.id.btn_1, getString(R.string.activity_welcome_permission_dialog_btn1));
            ids.put(R.id.btn_2, getString(R.string.activity_welcome_permission_dialog_btn2));
            ids.put(R.id.dialog_title, getString(R.string.activity_welcome_permission_dialog_des1));
            final TextView title = (TextView) xmlLayout.findViewById(R.id.dialog_title);

            String dialogDes = getString(R.string.activity_welcome_permission_dialog_des);
            // String.replace swaps every occurrence, so each "app" becomes the app name and each
            // "x" becomes the highlighted phrase.
            dialogDes = dialogDes.replace("app", getString(R.string.app_name));
            dialogDes = dialogDes.replace("x", "<font color='#ed4e17'>" + getString(R.string.activity_welcome_permission_dialog_des1) + "</font>");
            if (dialogDes.contains("\n")) {
                // Html.fromHtml treats plain newlines as spaces, so they are turned into <br> to
                // keep the line breaks.
                dialogDes = dialogDes.replaceAll("\n", "<br>");
            }
            // Blocks moving on until the user accepts the agreement; only the btn_2 branch marks
            // it done.
            addLoadProgressName("permissions");
            DialogManager.getDialogManager().onShow(this, xmlLayout, ids, Dialog_Permission, false, new DialogClickListener() {
                @Override
                public void onDialogItemClick(View v, String dialogName) {
                    if (v.getId() == R.id.btn_1) {
                        TextView btn_1 = (TextView) xmlLayout.findViewById(R.id.btn_1);
                        // btn_1 has two states. The first press, while it still shows its original
                        // label, swaps the dialog to a second prompt and relabels the buttons. A
                        // press on the relabelled button closes the activity.
                        if (btn_1.getText().equals(getString(R.string.activity_welcome_permission_dialog_btn1))) {
                            ((TextView) xmlLayout.findViewById(R.id.dialog_name)).setText(getString(R.string.activity_welcome_permission_dialog_2_title));
                            ((TextView) xmlLayout.findViewById(R.id.dialog_title)).setText(Html.fromHtml(getString(R.string.activity_welcome_permission_dialog_2_des).replace("x", "<font color='#ed4e17'>" + getString(R.string.activity_welcome_permission_dialog_des1) + "</font>")));
                            btn_1.setText(getString(R.string.activity_welcome_permission_dialog_2_btn1));
                            ((TextView) xmlLayout.findViewById(R.id.btn_2)).setText(getString(R.string.activity_welcome_permission_dialog_2_btn2));
                            DataCollect.getInstance(SQWelcome.this).addEvent(SQWelcome.this, "agreement_refuse", "1");
                        } else {
                            DataCollect.getInstance(SQWelcome.this).addEvent(SQWelcome.this, "agreement_refuse", "2");
                            finish();
                        }
                    } else if (v.getId() == R.id.btn_2) {
                        // Stores the current version so the dialog is skipped until the resource
                        // version changes; commit writes synchronously before the dialog closes.
                        preferences.edit().putInt("user_agreement", privacy_policy).commit();
                        DialogManager.getDialogManager().onCancel(SQWelcome.this, Dialog_Permission);
                        DataCollect.getInstance(SQWelcome.this).addEvent(SQWelcome.this, "agreement_agree");
                        // A stored refusal flag of 1 stops any new request. Runtime permission
                        // requests apply only on API 23 and above. Either way, the "permissions"
                        // step is marked done.
                        if (preferences.getInt("permissions_refused", 0) != 1)
                            if (Build.VERSION.SDK_INT >= 23) {
                                PermissionHelper.requestPermissions(SQWelcome.this, permissions, SQWelcome.this);
                                DataCollect.getInstance(SQWelcome.this).onceEvent(SQWelcome.this, "on_permissions_begin");
                            }
                        loadProgressDone("permissions");
                    } else if (v.getId() == R.id.dialog_title) {
                        // Tapping the description text opens the agreement page.
                        CouponManager.openHelp(SQWelcome.this, getString(R.string.org_url_agreement));
                        DataCollect.getInstance(SQWelcome.this).addEvent(SQWelcome.this, "agreement_show_url");
                    }
                }
            });
            DataCollect.getInstance(SQWelcome.this).addEvent(SQWelcome.this, "agreement_show");
            // The title view belongs to xmlLayout, which the dialog shows, so setting its text
            // after onShow still updates the visible dialog.
            title.setText(Html.fromHtml(dialogDes));
        } else {
            // Agreement already accepted for this version: request the permission straight away,
            // unless it was refused before.
            if (preferences.getInt("permissions_refused", 0) != 1) {
                if (Build.VERSION.SDK_INT >= 23) {
                    DataCollect.getInstance(SQWelcome.this).onceEvent(this, "on_permissions_begin");          //埋点，第一次申请权限
                    PermissionHelper.requestPermissions(this, permissions, this);
                }
            }
        }
    }

    /**
     * Public field, registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (EntryManager.getInstance(SQWelcome.this).getAction().equals(intent.getAction())) {
                String result = intent.getStringExtra("id");
                // Reacts only when the loaded ids include the splash entry. With no splash
                // entries, the skip control is hidden.
                if (!TextUtils.isEmpty(result) && result.contains(getString(R.string.entry_splash_id))) {
                    if (EntryManager.getInstance(App.mContext).get(getString(R.string.entry_splash_id)).size() == 0) {
                        findViewById(R.id.welcome_text_skip).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.welcome_text_skip).setVisibility(View.VISIBLE);
                        Log.i("ccc", "BroadcastReceiver   getLoginAction ");
                    }
                }
            } else {
                Log.i("ccc", "BroadcastReceiver   getLoginAction ");
                if (intent.getAction().equals(UserManager.getInstance().getLoginAction())) {
                    // On a successful login, fetch activity messages newer than the stored
                    // "last_time". The space is encoded as %20 because the value is sent as a
                    // request parameter.
                    if (intent.getBooleanExtra("baseloader_status", false)) {
                        SharedPreferences preferences = getSharedPreferences("app_info", MODE_PRIVATE);
                        String time = preferences.getString("last_time", "2017-08-17 00:00:00");
                        time = time.replace(" ", "%20");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("user_id", UserManager.getInstance(SQWelcome.this).getUser().getUser_id());
                        params.put("time", time);
                        LastGetActivityMsgLoader.getInstance(SQWelcome.this).loadWithParams(params);
                    }
                }
                Log.i("ccc", "BroadcastReceiver   loadProgressDone ");
                // Runs for every non-entry broadcast, whether or not login succeeded, so the
                // launch screen is not held waiting on login.
                loadProgressDone("login");

            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        DataCollect.getInstance(SQWelcome.this).onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataCollect.getInstance(SQWelcome.this).onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Calls goToNext at once, without waiting for the remaining load steps.
     */
    public void skip(View v) {
        goToNext();
    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {
        DataCollect.getInstance(this).onceEvent(this, "on_get_permissions");
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
        DataCollect.getInstance(this).addEvent(this, "permissions_refused");
        // Saving 1 makes both request paths in onCreate skip the permission request on later
        // launches.
        getSharedPreferences("app_info", MODE_PRIVATE).edit().putInt("permissions_refused", 1).commit();
    }
}
