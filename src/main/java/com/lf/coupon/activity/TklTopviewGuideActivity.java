/*
 * Shows a guide image from the app assets and counts how often the guide is opened. Each onCreate
 * adds one to tkl_top_view_open in the coupon_clipboard preferences and logs a stats event.
 * Tapping the background closes it. The button opens FunctionSettingActivity, logs that choice and
 * closes.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.imagecache.MyImageView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 从浮窗点击进入，教程指引
 */

public class TklTopviewGuideActivity extends BaseActivity implements View.OnClickListener {
    private MyImageView mMyImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkl_topview_guide);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mMyImageView = (MyImageView) findViewById(R.id.image_guide);

        initGuideImage();

        // Only the first asset path is shown, and initGuideImage must run before this to fill
        // datas.
        mMyImageView.setImagePath(datas[0]);

        findViewById(R.id.layout_bg).setOnClickListener(this);
        findViewById(R.id.btn_goto).setOnClickListener(this);

        //已打开浮窗帮助引导的次数
        SharedPreferences shareData = getSharedPreferences("coupon_clipboard", MODE_PRIVATE);
        SharedPreferences.Editor editor = shareData.edit();
        // Read, add one, write back: an unset count starts at 0, and commit writes synchronously.
        int topview_open = shareData
                .getInt("tkl_top_view_open", 0);
        editor.putInt("tkl_top_view_open", topview_open + 1);
        editor.commit();

        DataCollect.getInstance(App.mContext).addEvent(TklTopviewGuideActivity.this, getString(R.string.statistics_find_coupon_guide), "topview_open");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_bg) {
            finish();
        } else if (v.getId() == R.id.btn_goto) {
            Intent in = new Intent(this, FunctionSettingActivity.class);
            startActivity(in);
            DataCollect.getInstance(App.mContext).addEvent(TklTopviewGuideActivity.this, getString(R.string.statistics_find_coupon_guide), "goto_function_setting");
            finish();
        }
    }

    /**
     * Asset paths filled by initGuideImage; each is the form that setImagePath receives.
     */
    private String[] datas;

    /**
     * 设置引导界面的说明图
     */
    private void initGuideImage() {
        try {
            // Each asset name is turned into a full path, for example a.png becomes
            // assets/tkl_topview/a.png. If listing fails, only a toast shows and datas stays null.
            datas = getAssets().list("tkl_topview");
            for (int i = 0; i < datas.length; i++) {
                datas[i] = "assets/tkl_topview" + File.separator + datas[i];
            }
        } catch (IOException e) {
            Toast.makeText(this, "not found floder!", Toast.LENGTH_SHORT).show();
        }

    }

}
