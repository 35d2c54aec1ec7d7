/*
 * Shows three permission rows (notification-listener access, the accessibility service and the
 * overlay window) and styles each row's status label from the matching CouponPlugManager check.
 * Tapping a row opens the matching system settings page, shows a long toast and logs a DataCollect
 * event under one shared key with a value for each row. onResume redraws the labels, so a change
 * made in settings appears when the user comes back. Rows are hidden on API levels ruled out in
 * onCreate. Two switch ids each persist their flag through PlugSwitchManager.
 */
package com.lf.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseTitleActivity;

import mobi.com.findcoupon_plug.R;

public class PremissionSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Status labels for the notification-listener, accessibility and overlay rows, in that order;
     * only refreshView writes them.
     */
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;

    private final int RESULT_FOR_ZD = 87899;
    private final int RESULT_FOR_SD = 98781;


    private static final int REQUEST_CODE = 1089;
    /**
     * Main-thread handler used by onResume for the delayed second refresh.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_premission_setting);
        mTv1 = findViewById(R.id.tv_switch_1);
        mTv2 = findViewById(R.id.tv_switch_2);
        mTv3 = findViewById(R.id.tv_switch_3);
        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        // Overlay row visibility: it is hidden below API 19, and below API 23 unless Build.BRAND
        // equals the brand string exactly. For example, API 21 on another brand hides it, API 21
        // on the matching brand keeps it, and API 23 or higher keeps it.
        if(Build.VERSION.SDK_INT < 19){
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        }else if(!Build.BRAND.equals("OPPO") && Build.VERSION.SDK_INT < 23){
            findViewById(R.id.layout_3).setVisibility(View.GONE);
        }
        // The listener is set even on a hidden row; a GONE view gets no taps.
        findViewById(R.id.layout_3).setOnClickListener(this);
        // The notification-listener row needs API 18; otherwise a label shows the upper-cased
        // device brand followed by a fixed suffix.
        if (Build.VERSION.SDK_INT < 18) {
            findViewById(R.id.layout_1).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_shipei)).setText(Build.BRAND.toUpperCase() + " 适配");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.sc_switch_auto) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", b);
            DataCollect.getInstance(this).addEvent(this,App.string("statistics_find_robort_function_setting_auto"),""+b);
        } else if (compoundButton.getId() == R.id.sc_switch_self) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", b);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"),""+b);
        }
    }

    @Override
    protected void onResume() {
        // Refreshes once now and again after 500 ms, so a permission state that changes shortly
        // after returning from a settings page is still picked up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        },500);
        refreshView();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_1) {
            // The toast text has its app_name placeholder replaced with the app's own name string;
            // the same replacement is used for all three rows.
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            Toast.makeText(this, App.string("plug_premission_open_des_1").replace("app_name",App.string("app_name")), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"),"click_sp");
        } else if (view.getId() == R.id.layout_2) {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(this, App.string("plug_premission_open_des_2").replace("app_name",App.string("app_name")), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"),"click_fz");
        } else if (view.getId() == R.id.layout_3) {
            // API 23 and up opens the standard overlay-permission page for this package, and older
            // devices of the matched brand open the vendor float-window list. Any other device
            // opens nothing, but the toast and event still follow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestAlertWindowPermission();
            }else if(Build.BRAND.equals("OPPO")){
                applyOPPOPermission(this);
            }
            Toast.makeText(this, App.string("plug_premission_open_des_1").replace("app_name",App.string("app_name")), Toast.LENGTH_LONG).show();
            DataCollect.getInstance(this).addEvent(this, App.string("tj_premission_set"),"click_xf");
        }
    }

    private void refreshView() {
        // All three rows share one pairing: enabled shows the open text with the button_off
        // drawable, disabled shows the close text with the button_on drawable.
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
        if(CouponPlugManager.getAppOps(this)){
            mTv3.setText(App.string("plug_find_coupon_open"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_off"));
        }else{
            mTv3.setText(App.string("plug_find_coupon_close"));
            mTv3.setBackgroundDrawable(App.drawable("premission_setting_button_on"));
        }
    }

    /**
     * 申请页面弹窗权限
     */
    private void requestAlertWindowPermission() {
        // The package: URI points the settings page at this app.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Starts a vendor activity by explicit package and class name, passing this app's package as
     * the packageName extra; NEW_TASK lets it start from any Context.
     */
    public void applyOPPOPermission(Context context) {
        final Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
