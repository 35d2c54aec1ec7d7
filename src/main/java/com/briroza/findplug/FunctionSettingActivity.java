/*
 * Settings screen for a coupon-finding plugin that needs three system permissions: a notification
 * listener, an accessibility service and, on some devices, a floating-window overlay. onCreate
 * builds the rows and restores the two mode switches, turning a stored mode off if the permissions
 * are no longer granted or the TopLeftView overlay is not showing. Row clicks open the matching
 * system settings page, and onResume re-reads each permission into its row label. onActivityResult
 * turns on one of two mutually exclusive modes, auto or self, and creates the overlay window. The
 * switch states are persisted through PlugSwitchManager under string keys.
 */
package com.briroza.findplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;

import mobi.com.findcoupon_plug.R;

/**
 * 功能设置
 */

public class FunctionSettingActivity extends PlugBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Jump switches; their state is persisted directly under the spf_plug_switch_auto and
     * spf_plug_switch_self keys.
     */
    private SwitchCompat mSwitchAutoJump;
    private SwitchCompat mSwitchSelfJump;

    /**
     * Mode switches for the spf_plug_auto and spf_plug_self keys; onActivityResult sets them so
     * that at most one is checked.
     */
    private SwitchCompat mSwitchAuto;
    private SwitchCompat mSwitchSelf;

    /**
     * Status labels for the three permission rows, in order: notification listener, accessibility,
     * overlay.
     */
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;


    /**
     * Request codes that onActivityResult acts on; any other code, including REQUEST_CODE, is
     * ignored there.
     */
    private final int RESULT_FOR_ZD = 87899;
    private final int RESULT_FOR_SD = 98781;
    private static final int REQUEST_CODE = 1089;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_setting);

        mSwitchAutoJump = (SwitchCompat) findViewById(R.id.sc_switch_auto);
        mSwitchAutoJump.setOnCheckedChangeListener(this);

        mSwitchSelfJump = (SwitchCompat) findViewById(R.id.sc_switch_self);
        mSwitchSelfJump.setOnCheckedChangeListener(this);

        mSwitchAuto = (SwitchCompat) findViewById(R.id.sc_auto);
        mSwitchAuto.setOnCheckedChangeListener(this);

        mSwitchAuto.setOnClickListener(this);

        mSwitchSelf = (SwitchCompat) findViewById(R.id.sc_self);
        mSwitchSelf.setOnCheckedChangeListener(this);

        mSwitchSelf.setOnClickListener(this);

        mTv1 = (TextView) findViewById(R.id.tv_switch_1);
        mTv2 = (TextView) findViewById(R.id.tv_switch_2);
        mTv3 = (TextView) findViewById(R.id.tv_switch_3);

        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        // The overlay row shows only for OPPO on API 19 to 22, or for any brand on API 23 and up;
        // for example, a non-OPPO phone on API 21 hides it. checkPermission applies the same rule.
        if (Build.VERSION.SDK_INT < 19) {
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        } else if (!Build.BRAND.equals("OPPO")) {
            if (Build.VERSION.SDK_INT < 23) {
                findViewById(R.id.layout_3).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.layout_3).setOnClickListener(this);

        // Below API 18 the notification listener row is hidden; otherwise the brand name is shown
        // in upper case.
        if (Build.VERSION.SDK_INT < 18) {
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_shipei)).setText(Build.BRAND.toUpperCase() + " 适配");
        }

        // A stored mode is kept only while all permissions pass and the overlay is still showing;
        // otherwise it is saved back as false so storage and switch agree.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_auto")) {
            if (checkPermission() && TopLeftView.getInstance(this).isShowing())
                mSwitchAuto.setChecked(true);
            else {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
            }
        } else {
            mSwitchAuto.setChecked(false);
        }
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self")) {
            if (checkPermission() && TopLeftView.getInstance(this).isShowing())
                mSwitchSelf.setChecked(true);
            else {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchSelf.setChecked(false);
            }
        } else {
            mSwitchSelf.setChecked(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two jump switches are persisted here. The mode switches share this listener but
        // match neither id. Because CompoundButton fires this on any state change, refreshView's
        // setChecked calls also rewrite the key and log an event when the state flips.
        if (buttonView.getId() == R.id.sc_switch_auto) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", isChecked);

            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_auto"),
                    isChecked + "");
        } else if (buttonView.getId() == R.id.sc_switch_self) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", isChecked);

            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"),
                    isChecked + "");
        }
    }

    @Override
    protected void onResume() {
        // refreshView runs now and again 500 ms later, so the labels are read twice after
        // returning from a settings screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 500);

        refreshView();
        super.onResume();
    }

    /**
     * Created with the activity, so the delayed refresh runs on the main thread.
     */
    Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_1) {

            // Each row opens its system settings page and shows a hint. The "app_name" placeholder
            // in the hint text is replaced by the app's name.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            Toast.makeText(this, App.string("plug_premission_open_des_1").replace("app_name", App.string("app_name")), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_sp");
        } else if (v.getId() == R.id.layout_2) {

            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(this, App.string("plug_premission_open_des_2").replace("app_name", App.string("app_name")), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_fz");
        } else if (v.getId() == R.id.layout_3) {
            // API 23 and up uses the standard overlay screen. Below that, only OPPO has a target,
            // and other brands open nothing but still see the toast.
            if (Build.VERSION.SDK_INT >= 23) {
                requestAlertWindowPermission();
            } else {
                if (Build.BRAND.equals("OPPO")) {
                    applyOPPOPermission(this);
                } else {
                    // 其他手机请根据权限关键字匹配 url至activity
                }
            }
            Toast.makeText(this, App.string("plug_premission_open_des_1").replace("app_name", App.string("app_name")), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"), "click_xf");
        } else if (v != mSwitchSelf) {
            SwitchCompat autoSwitch = mSwitchAuto;
        }
    }

    /**
     * Mirrors stored switch values and live permission checks into the UI. A granted permission
     * shows the "open" text with the button_off drawable, and a missing one shows "close" with
     * button_on.
     */
    private void refreshView() {
        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_auto")) {
            mSwitchAutoJump.setChecked(true);
        } else {
            mSwitchAutoJump.setChecked(false);
        }

        if (PlugSwitchManager.getSwitch(this, "spf_plug_switch_self")) {
            mSwitchSelfJump.setChecked(true);
        } else {
            mSwitchSelfJump.setChecked(false);
        }

        if (CouponPlugManager.notificationListenerEnable(this)) {
            mTv1.setText(App.string("plug_find_coupon_open"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv1.setText(App.string("plug_find_coupon_close"));
            mTv1.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }

        if (CouponPlugManager.isAccessibilitySettingsOn(this)) {
            mTv2.setText(App.string("plug_find_coupon_open"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv2.setText(App.string("plug_find_coupon_close"));
            mTv2.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }


        if (CouponPlugManager.getAppOps(this)) {
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        } else {
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
    }

    @TargetApi(23)
    private void requestAlertWindowPermission() {
        // The package: URI points the overlay settings screen at this app's own entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void applyOPPOPermission(Context context) {
        // Opens the OPPO security centre's floating-window list through an explicit component,
        // passing this package name as an extra.
        Intent intent = new Intent();
//		oppo 应用管理
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        // NEW_TASK lets the call work when the given context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true only when all three permissions pass; where the overlay row is hidden, the
     * overlay check is treated as passed.
     */
    private boolean checkPermission() {
        boolean notificationListenerEnable = CouponPlugManager.notificationListenerEnable(this);
        boolean accessibilitySettingsOn = CouponPlugManager.isAccessibilitySettingsOn(this);
        boolean appOps = CouponPlugManager.getAppOps(this);

        // the overlay permission only counts where the overlay option is shown
        if (Build.VERSION.SDK_INT < 19) appOps = true;
        else if (Build.BRAND.equals("OPPO") || Build.VERSION.SDK_INT >= 23) {
        } else
            appOps = true;
        if ((notificationListenerEnable) && accessibilitySettingsOn && (appOps)) {
            return true;
        } else return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the chosen mode is stored as true and the other as false, in both storage and
        // switches, before the overlay is created.
        if (requestCode == RESULT_FOR_SD) {
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
                mSwitchSelf.setChecked(true);
                // Window type choice: non-OPPO on API 19 to 22 uses TYPE_TOAST, and every other
                // case uses TYPE_PHONE. For example, API 21 OPPO gives TYPE_PHONE, and API 26 of
                // any brand gives TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_TOAST);

                } else TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
            }
        } else if (requestCode == RESULT_FOR_ZD) {
            // Mirror of the branch above with the roles swapped: auto is stored true and self
            // false.
            if (checkPermission()) {
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchAuto.setChecked(true);
                mSwitchSelf.setChecked(false);
                if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                    if (Build.BRAND.equals("OPPO")) {
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    } else
                        TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_TOAST);

                } else TopLeftView.getInstance(FunctionSettingActivity.this).createView(WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
    }
}
