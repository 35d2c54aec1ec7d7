/*
 * Settings screen for a floating helper view. The user picks between an auto mode and a self mode,
 * each stored as a boolean in PlugSwitchManager, and turning one on stores the other as off.
 * Within self mode the user picks between an overlay view and an activity variant. Click handlers
 * read the stored flag, write the new flags, set the switches themselves, and create or release
 * the TopLeftView singleton. When checkPermission() fails they open PremissionSettingActivity, and
 * onActivityResult finishes the same work. A remote config value can block auto mode and supply
 * the message shown instead.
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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.briroza.findplug.TopLeftView;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseTitleActivity;

import mobi.com.findcoupon_plug.R;

public class FunctionSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * The two jump switches are plain stored toggles handled in onCheckedChanged. mSwitchAuto and
     * mSwitchSelf pick the mode and are driven from onClick. The last two form the
     * overlay/activity pair, which onClick and refreshView keep opposite.
     */
    private SwitchCompat mSwitchAutoJump,mSwitchSelfJump,mSwitchAuto,mSwitchSelf,mSwitchSelf_activity,mSwitchSelf_topview;

    // 请求浮窗权限时使用的请求码
    private static final int REQUEST_CODE = 1089;
    /**
     * Set to false in onCreate only when the config status part is "0". Once it is false, every
     * click on mSwitchAuto is undone and auto_switch_des is toasted.
     */
    private boolean auto_switch = true;   //是否可以使用  自动跳检测
    private String auto_switch_des = "";  //提示语


    /**
     * Request code for the permission screen opened from the auto-mode switch. On return, auto
     * mode is enabled if the permission check now passes.
     */
    private final int RESULT_FOR_ZD = 8899;
    /**
     * Request code for the permission screen opened from the self-mode and overlay paths. On
     * return, self mode with the overlay variant is enabled if the check passes.
     */
    private final int RESULT_FOR_SD = 9781;

    /**
     * The auto switch is shown on only when its stored flag, checkPermission() and
     * TopLeftView.isShowing() all hold. Otherwise a true stored flag is rewritten to false, so the
     * stored value matches the screen.
     */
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
        mSwitchSelf_activity = findViewById(R.id.sc_self_activity);
        mSwitchSelf_activity.setOnClickListener(this);
        mSwitchSelf_topview = findViewById(R.id.sc_self_topview);
        mSwitchSelf_topview.setOnClickListener(this);
        if(PlugSwitchManager.getSwitch(this, "spf_plug_auto")){
            if(checkPermission() && TopLeftView.getInstance(this).isShowing()){
                mSwitchAuto.setChecked(true);
            }
            else{
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
            }
        }
        else{
            mSwitchAuto.setChecked(false);
        }
        if(PlugSwitchManager.getSwitch(this, "spf_plug_self")){
            mSwitchSelf.setChecked(true);
        }
        else{
            mSwitchSelf.setChecked(false);
        }
        // Only the matching switch of the pair is checked here. The other keeps its layout state
        // until refreshView sets both in onResume.
        if(PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")){
            mSwitchSelf_topview.setChecked(true);
        }
        else{
            mSwitchSelf_activity.setChecked(true);
        }
        // The config format is status_message. For "0_text", auto mode is disabled and "text"
        // becomes the toast, while the default "1_0" or any other status leaves it allowed. The -1
        // split limit keeps trailing empty parts, so "0_" gives ["0", ""] rather than a
        // one-element array that arrs[1] would overrun.
        String autoFindSwitch = Config.getConfig().getString("auto_find_switch", "1_0");
        if(autoFindSwitch != null && autoFindSwitch.contains("_")){
            String [] arrs = autoFindSwitch.split("_", -1);
            String status = arrs[0];
            if(status.equals("0")){
                auto_switch = false;
                auto_switch_des = arrs[1];
            }
        }
    }

    /**
     * Only the two jump switches are handled here; the mode switches also reach this listener but
     * match neither branch. Each change is stored under its own key and logged with the new state
     * as text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.sc_switch_auto){
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_auto", isChecked);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_auto"), ""+ isChecked);
        }
        else if(buttonView.getId() == R.id.sc_switch_self){
            PlugSwitchManager.refreshSwitch(this, "spf_plug_switch_self", isChecked);
            DataCollect.getInstance(this).addEvent(this, App.string("statistics_find_robort_function_setting_self"), ""+ isChecked);
        }
    }

    /**
     * refreshView runs now and again 500 ms later through the handler, so the switches are
     * re-synced with the stored flags twice on each resume.
     */
    @Override
    protected void onResume() {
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
     * A click on a SwitchCompat toggles it before this listener runs. Each branch therefore
     * decides from the stored flag and sets the checked state itself, undoing the toggle where a
     * request is refused.
     */
    @Override
    public void onClick(View view) {

        // The overlay variant needs checkPermission(). On success the pair is flipped and the view
        // created; otherwise the switch is reset and the permission screen opened with
        // RESULT_FOR_SD.
        if(view.getId() == R.id.sc_self_topview){
            if (checkPermission()){
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", false);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", true);
                mSwitchSelf_activity.setChecked(false);
                mSwitchSelf_topview.setChecked(true);
                // The window type depends on the API level. API 26 and up uses
                // TYPE_APPLICATION_OVERLAY, and 19 to 22 uses TYPE_PHONE on one device brand and
                // TYPE_TOAST on others. Anything else, such as API 18 or 24, uses TYPE_PHONE;
                // every view-creating path repeats this choice.
                if (Build.VERSION.SDK_INT >= 26) {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                    if(Build.BRAND.equals("OPPO")){
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                    else{
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
            else{
                Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                mSwitchSelf_topview.setChecked(false);
                startActivityForResult(new Intent(this, PremissionSettingActivity.class), RESULT_FOR_SD);
            }
        }
        else if(view.getId() == R.id.sc_self_activity){
            // The activity variant needs no permission. The helper view is released only while
            // auto mode is off, because auto mode creates the same view.
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", true);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", false);
            mSwitchSelf_activity.setChecked(true);
            mSwitchSelf_topview.setChecked(false);
            if(!PlugSwitchManager.getSwitch(this, "spf_plug_auto")){
                TopLeftView.getInstance(this).relase();
            }
        }
        else if(view == mSwitchSelf){
            // If self mode is stored on, this click turns it off, releases the view and logs a
            // close event.
            if(PlugSwitchManager.getSwitch(this, "spf_plug_self")){
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchSelf.setChecked(false);
                TopLeftView.getInstance(this).relase();
                DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.statistics_find_coupon_tkl_close), "close");
            }
            else{
                // Turning self mode on also stores auto mode as off. With the overlay variant
                // stored, this repeats the overlay permission path. With the activity variant, the
                // switches flip and any view left from auto mode is released.
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                if(PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")) {
                    if (checkPermission()) {
                        mSwitchSelf.setChecked(true);
                        mSwitchAuto.setChecked(false);
                        if (Build.VERSION.SDK_INT >= 26) {
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                            if (Build.BRAND.equals("OPPO")) {
                                TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                            } else {
                                TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                            }
                        } else {
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        }
                    }else{
                        Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                        mSwitchSelf_topview.setChecked(false);
                        startActivityForResult(new Intent(this, PremissionSettingActivity.class), RESULT_FOR_SD);
                    }
                }
                else{
                    mSwitchSelf.setChecked(true);
                    mSwitchAuto.setChecked(false);
                    TopLeftView.getInstance(this).relase();
                }
            }
        }
        else if(view == mSwitchAuto){
            // The early return also skips the click event logged at the end of this branch.
            if (auto_switch == false){
                // 是否能够使用 自动检测功能
                mSwitchAuto.setChecked(false);
                Toast.makeText(this, auto_switch_des, Toast.LENGTH_LONG).show();
                return;
            }
            // Off to on requires checkPermission(); it then enables auto, disables self and
            // creates the view, or else opens the permission screen with RESULT_FOR_ZD. On to off
            // releases the view before storing and showing the off state.
            if(!PlugSwitchManager.getSwitch(this, "spf_plug_auto")){
                if(checkPermission()){
                    PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
                    PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                    mSwitchAuto.setChecked(true);
                    mSwitchSelf.setChecked(false);
                    if (Build.VERSION.SDK_INT >= 26) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    }
                    else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                        if(Build.BRAND.equals("OPPO")){
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        }
                        else{
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                        }
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                }
                else{
                    Toast.makeText(this, "请开启以上权限", Toast.LENGTH_SHORT).show();
                    mSwitchAuto.setChecked(false);
                    startActivityForResult(new Intent(this, PremissionSettingActivity.class), RESULT_FOR_ZD);
                }
            }
            else{
                TopLeftView.getInstance(this).relase();
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
            }
            DataCollect.getInstance(this).addEvent(this, App.string("tj_mainactivity"), "click_auto");
        }
    }
    /**
     * Created with the activity object, so it binds to that thread's looper. It is used only for
     * the delayed refresh in onResume.
     */
    Handler handler = new Handler();

    /**
     * Copies stored flags onto the jump switches and the overlay/activity pair, with the activity
     * variant checked whenever the overlay flag is false. When a jump switch changes state here,
     * onCheckedChanged fires, storing the same value again and logging an event.
     */
    private void refreshView(){
        if(PlugSwitchManager.getSwitch(this, "spf_plug_switch_auto")){
            mSwitchAutoJump.setChecked(true);
        }
        else{
            mSwitchAutoJump.setChecked(false);
        }
        if(PlugSwitchManager.getSwitch(this, "spf_plug_switch_self")){
            mSwitchSelfJump.setChecked(true);
        }
        else{
            mSwitchSelfJump.setChecked(false);
        }
        if(PlugSwitchManager.getSwitch(this, "spf_plug_self_topview")){
            mSwitchSelf_topview.setChecked(true);
            mSwitchSelf_activity.setChecked(false);
        }
        else{
            mSwitchSelf_topview.setChecked(false);
            mSwitchSelf_activity.setChecked(true);
        }
    }

    /**
     * 跳到请求权限的界面
     */
    private void requestAlertWindowPermission() {
        // Opens the system overlay-permission screen for this package under REQUEST_CODE.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * OPPO 打开权限设置界面
     * @param context
     */
    public void applyOPPOPermission(Context context) {
        // Starts a fixed vendor floating-window settings activity in a new task, passing this
        // package name as an extra.
        Intent ie = new Intent();
        ie.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        ie.putExtra("packageName", context.getPackageName());
        ie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(ie);
    }

    /**
     * Both branches ignore resultCode and re-run checkPermission(), so only the current permission
     * state matters. Without it, nothing changes and the switches stay off as set before the
     * screen opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Self mode and the overlay variant are stored on and auto mode off. refreshView then
        // syncs the pair before the view is created.
        if(requestCode == RESULT_FOR_SD){
            if (checkPermission()){
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", false);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
                mSwitchAuto.setChecked(false);
                mSwitchSelf.setChecked(true);
                refreshView();
                if (Build.VERSION.SDK_INT >= 26) {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                    if(Build.BRAND.equals("OPPO")){
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                    else{
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
        }
        else if(requestCode == RESULT_FOR_ZD){
            // 判断是否获得了权限
            if(checkPermission()){
                // Same state change and view creation as the direct success path for the auto
                // switch in onClick.
                PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
                PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                mSwitchAuto.setChecked(true);
                mSwitchSelf.setChecked(false);
                if (Build.VERSION.SDK_INT >= 26) {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                    if(Build.BRAND.equals("OPPO")){
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                    else{
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                    }
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                }
            }
        }
    }
}
