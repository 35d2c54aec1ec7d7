/*
 * Shows the stored search-history list and lets the user pick one of three coupon-finding modes:
 * auto, self or off. onCreate reads the history rows and hands them to an inner adapter, which
 * turns each row back into a bean and a result card. initFindMode binds the three mode rows and
 * their radio buttons and restores the checked mode from PlugSwitchManager switches. Picking a
 * mode rewrites those switches. When auto mode lacks permission, the mode is stored as the
 * settings dialog's tag, and onResume completes it once checkPermission passes. The remote config
 * value "auto_find_switch" can turn auto mode off and supply the message shown instead.
 */
package com.lf.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.briroza.findplug.PremissionSettingDialog;
import com.briroza.findplug.TopLeftView;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchTaoKeBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.coupon.view.FindResultCouponView_old;
import com.lf.tools.datacollect.DataCollect;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class AutoSearchHistoryActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, Toolbar.OnMenuItemClickListener {
    /**
     * Mode rows and their radio buttons; initFindMode looks them up again on every call, so
     * onCreate must call it before it uses them.
     */
    private View modeAuto;
    private View modeself;
    private View modeclose;
    private RadioButton mRbAuto;
    private RadioButton mRbself;
    private RadioButton mRbclose;
    /**
     * Besides asking for permission, its tag ("auto", "self" or "") records the mode still waiting
     * to be applied when the user comes back.
     */
    private PremissionSettingDialog settingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_coupon_result_history);
        initToolBar();
        AutoFindHistoryDButil mAutoFindHistoryDButil = new AutoFindHistoryDButil();
        mAutoFindHistoryDButil.initDB(getFilesDir().getPath());
        // The rows are read once, so the list does not update while the screen stays open.
        List<String> list = mAutoFindHistoryDButil.searchDB();
        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(new AutoSearchHistoryAdapter(this, list));
        initFindMode();
        settingDialog = new PremissionSettingDialog(this);
        // With history, only the list title is shown; with none, the mode rows and their dividers
        // start expanded, so the empty screen offers the mode choice directly.
        if (list.size() > 0) {
            findViewById(R.id.listview_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.image_line_1).setVisibility(View.VISIBLE);
            modeAuto.setVisibility(View.VISIBLE);
            findViewById(R.id.image_line_2).setVisibility(View.VISIBLE);
            modeself.setVisibility(View.VISIBLE);
            findViewById(R.id.image_line_3).setVisibility(View.VISIBLE);
            modeclose.setVisibility(View.VISIBLE);
            findViewById(R.id.image_line_4).setVisibility(View.VISIBLE);
        }
        // The value has the form "flag_message". For example "0_closed" sets auto_switch false and
        // auto_switch_des "closed"; the default "1_0" leaves auto mode on.
        String auto = Config.getConfig().getString("auto_find_switch", "1_0");
        if (auto != null) {
            if (auto.contains("_")) {
                // The -1 limit keeps a trailing empty part, so "0_" still gives two parts and
                // index 1 exists (an empty message).
                String[] auto_switchs = auto.split("_", -1);
                if (auto_switchs[0].equals("0")) {
                    auto_switch = false;
                    auto_switch_des = auto_switchs[1];
                }
            }
        }
        DataCollect.getInstance(this).addEvent(this,getString(R.string.statistics_clipboard_search_history),"open");
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.history_toolbar);
        setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.base);
        // Item 0 of the base menu is the settings entry handled in onMenuItemClick.
        toolbar.getMenu().getItem(0).setIcon(R.drawable.settings_light);
        toolbar.setTitle("历史");
        toolbar.setOnMenuItemClickListener(this);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.base) {
            Intent mIntent = new Intent(this, FunctionSettingActivity.class);
            startActivity(mIntent);
            DataCollect.getInstance(this).addEvent(this,getString(R.string.statistics_clipboard_search_history_setting),"setting");
        }
        // Returning false does not claim the event.
        return false;
    }

    @Override
    protected void onResume() {
        // The dialog view is refreshed now and again 500 ms later, so a permission change that
        // lands just after resume is still shown.
        if (settingDialog != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingDialog.refreshView();
                }
            }, 500);
            settingDialog.refreshView();
        }
        // If the dialog is still open and permission is now granted, the mode named by its tag is
        // applied. An empty tag, set by choosing off, applies nothing.
        if (settingDialog.isShowing()) {
            if (checkPermission()) {
                if (settingDialog.getTag().equals("self")) {
                    settingDialog.cancel(this);
                    selfFindCoupon();
                    TopLeftView.getInstance(this).refreshView(-1);
                    DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_create_self), "self");
                } else if (settingDialog.getTag().equals("auto")) {
                    autoFindCoupon();
                    settingDialog.cancel(this);
                    TopLeftView.getInstance(this).refreshView(-1);
                    DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_create_auto), "auto");
                }
            }
        }
        // Radio state is synced again from the stored switches, which may have changed on another
        // screen.
        initFindMode();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view == modeAuto || view == mRbAuto) {
            // Auto mode needs a logged-in user. Self mode and off do not.
            if (!UserManager.getInstance(this).isLogin()) {
                CouponManager.showLoginDialog(this);
            } else {
                autoFindCoupon();
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_choice), "auto");
            }
        } else if (view == modeself || view == mRbself) {
            // Leaving auto mode removes the floating overlay view before the switches are
            // rewritten.
            TopLeftView.getInstance(this).relase();
            selfFindCoupon();
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_choice), "self");
        } else if (view == modeclose || view == mRbclose) {
            // Clearing the tag stops onResume from applying a pending auto or self choice.
            settingDialog.setTag("");
            TopLeftView.getInstance(this).relase();
            PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
            mRbclose.setChecked(true);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_choice), "close");
        }
    }

    /**
     * Does nothing if self mode is already checked. Unlike auto mode, it sets the switches without
     * any permission check.
     */
    private void selfFindCoupon() {
        if (mRbself.isChecked()) return;
        settingDialog.setTag("self");
        PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
        PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
        PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", true);
        PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", false);
        mRbself.setChecked(true);
    }

    /**
     * Field initializers run before onCreate, so auto mode counts as allowed unless the config
     * value starts with "0".
     */
    private boolean auto_switch = true;
    private String auto_switch_des = "";

    private void autoFindCoupon() {
        // The config block is checked first: the toast shows the configured message and no switch
        // or tag changes.
        if (!auto_switch) {
            Toast.makeText(AutoSearchHistoryActivity.this, auto_switch_des, Toast.LENGTH_LONG).show();
            return;
        }
        if (mRbAuto.isChecked()) return;
        // The tag is set before the permission check so that, after the user grants permission in
        // settings, onResume knows to finish auto mode.
        settingDialog.setTag("auto");
        if (checkPermission()) {
            PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
            mRbAuto.setChecked(true);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self_activity", false);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self_topview", true);
            // Overlay window type by API level: 26 and up uses TYPE_APPLICATION_OVERLAY; 19 to 22
            // uses TYPE_TOAST, or TYPE_PHONE on that brand; every other level uses TYPE_PHONE.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
                if (Build.BRAND.equals("OPPO")) {
                    //oppo
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                } else {
                    TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                }

            } else {
                TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
            }
        } else {
            // Without permission the switches and radio stay unchanged, and the dialog opens to
            // ask for it.
            Toast.makeText(AutoSearchHistoryActivity.this, "请先设置权限", Toast.LENGTH_SHORT).show();
            settingDialog.show(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
        // The three buttons behave as one radio group. Events for buttons being unchecked are
        // ignored, which also stops the setChecked(false) calls below from feeding back into this
        // method.
        if (!isCheck) return;
        if (compoundButton == mRbAuto) {
            mRbself.setChecked(false);
            mRbclose.setChecked(false);
        } else if (compoundButton == mRbself) {
            mRbAuto.setChecked(false);
            mRbclose.setChecked(false);
        } else if (compoundButton == mRbclose) {
            mRbself.setChecked(false);
            mRbAuto.setChecked(false);
        }
    }

    /**
     * Created with the activity on the main thread, so the delayed runnables in this class touch
     * views on that thread.
     */
    Handler handler = new Handler();

    private void initFindMode() {
        View layout_choice_mode = findViewById(R.id.layout_choice_mode);
        modeAuto = findViewById(R.id.layout_auto_find);
        modeself = findViewById(R.id.layout_self_find);
        modeclose = findViewById(R.id.layout_close_find);

        mRbAuto = (RadioButton) findViewById(R.id.rb_auto_find);
        mRbself = (RadioButton) findViewById(R.id.rb_self_find);
        mRbclose = (RadioButton) findViewById(R.id.rb_close);

        mRbAuto.setOnCheckedChangeListener(this);
        mRbself.setOnCheckedChangeListener(this);
        mRbclose.setOnCheckedChangeListener(this);
        // The radios ignore direct taps. Selection goes only through the row click listeners, so
        // login and permission checks cannot be skipped.
        mRbAuto.setClickable(false);
        mRbself.setClickable(false);
        mRbclose.setClickable(false);

        modeAuto.setOnClickListener(this);
        modeself.setOnClickListener(this);
        modeclose.setOnClickListener(this);
        // Auto (or off, when neither switch is set) is shown only while permission is held.
        // Otherwise the earlier radio state is left as it is.
        if (checkPermission()) {
            if (PlugSwitchManager.getSwitch(this, "spf_plug_auto")) {
                mRbAuto.setChecked(true);
            } else if (!PlugSwitchManager.getSwitch(this, "spf_plug_self")) {
                mRbclose.setChecked(true);
            }
        }
        // Self mode is restored whatever the permission state, and runs after the auto branch, so
        // if both switches were set, self ends up checked.
        if (PlugSwitchManager.getSwitch(this, "spf_plug_self")) {
            mRbself.setChecked(true);
        }
        layout_choice_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int visible;
                // Toggles the option rows, using modeAuto's visibility as the current state for
                // all three rows.
                if (modeAuto.getVisibility() == (View.VISIBLE)) {
                    visible = View.GONE;
                } else {
                    visible = View.VISIBLE;
                }
                findViewById(R.id.image_line_1).setVisibility(visible);
                modeAuto.setVisibility(visible);
                findViewById(R.id.image_line_2).setVisibility(visible);
                // The second and third rows follow at 50 ms and 100 ms, so the rows appear or
                // disappear in a staggered sequence.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeself.setVisibility(visible);
                        findViewById(R.id.image_line_3).setVisibility(visible);
                    }
                }, 50);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeclose.setVisibility(visible);
                        findViewById(R.id.image_line_4).setVisibility(visible);
                    }
                }, 100);
                DataCollect.getInstance(AutoSearchHistoryActivity.this).addEvent(AutoSearchHistoryActivity.this, getString(R.string.statistics_find_robort_choice), "open");
            }
        });
    }


    /**
     * Builds each row from one stored history string. Rows are inflated fresh each time and
     * convertView is not reused.
     */
    class AutoSearchHistoryAdapter extends ArrayAdapter<String> {
        public AutoSearchHistoryAdapter(Context context, List<String> list) {
            super(context, 0, list);
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String oldAllMessage = getItem(position);
            // entry layout: json parts, then timestamp, then times, joined by "&--&"
            String[] strings = oldAllMessage.split("&--&");
            try {
                String JsonData = "";
                // Every part except the last two is joined back as the JSON text. For example
                // "{...}&--&12:30&--&3" gives JSON "{...}", timestamp "12:30" and times "3". A row
                // with fewer than two parts throws and reaches the catch.
                for (int i = 0; i < strings.length - 2; i++) {
                    JsonData = JsonData + strings[i];
                }
                String timestamp = strings[strings.length - 2];
                String times = strings[strings.length - 1];
                JSONObject jsonObject = new JSONObject(JsonData);
                Object object = null;
                // Bean type is chosen by keys: "tkRate" plus "openId" gives SearchTaoKeBean,
                // "tkRate" alone gives TaoKeBean, and anything else gives GoodsBean.
                if (jsonObject.has("tkRate")) {
                    if (jsonObject.has("openId")) {
                        object = JSON.parseObject(jsonObject.toString(), SearchTaoKeBean.class);
                    } else {
                        object = JSON.parseObject(jsonObject.toString(), TaoKeBean.class);
                    }
                } else {
                    object = JSON.parseObject(jsonObject.toString(), GoodsBean.class);
                }
                View view1 = View.inflate(getContext(), R.layout.item_findcoupon_history, null);
                FindResultCouponView_old findResultCouponView = new FindResultCouponView_old(getContext());
                LoadParam loadParam = new LoadParam();
                // org.json getString throws when the key is absent, so a row without "word",
                // "from_where" or "search_tkl" ends in the catch. Only non-empty values are
                // URL-decoded into the params.
                String word = jsonObject.getString("word");
                if (word != null && word.length() > 0) {
                    loadParam.addParams("word", URLDecoder.decode(word));
                }
                String from_where = jsonObject.getString("from_where");
                if (from_where != null && from_where.length() > 0) {
                    loadParam.addParams("from_where", URLDecoder.decode(from_where));
                }
                String search_tkl = jsonObject.getString("search_tkl");
                if (search_tkl != null && search_tkl.length() > 0) {
                    loadParam.addParams("search_tkl", URLDecoder.decode(search_tkl));
                }
                // times must parse as an int, or NumberFormatException also ends in the catch. The
                // card's background is then swapped and its divider and auto-search views hidden
                // for the history style.
                View view2 = findResultCouponView.getView(object, Integer.parseInt(times), loadParam);
                view2.findViewById(R.id.layout_main).setBackgroundResource(R.drawable.image_coupon_find_result_bg_2);
                view2.findViewById(R.id.view_line).setVisibility(View.GONE);
                view2.findViewById(R.id.view_auto_search).setVisibility(View.GONE);
                ((TextView) view1.findViewById(R.id.timestamp)).setText(timestamp);
                ((RelativeLayout) view1.findViewById(R.id.layout)).addView(view2);
                return view1;
            } catch (Exception e) {
            }
            // Reached after any parse or build failure: the row shows an empty history item
            // instead of failing the list.
            return View.inflate(getContext(), R.layout.item_findcoupon_history, null);
        }

        class ViewHolder {
            ImageView imageView;
            TextView nametext;
            TextView destext;
        }
    }
}
