package com.lf.activity.view.tools;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lf.coupon.R;

/**
 * The settings icon of the account toolbars; a tap opens the settings screen. As a menu action
 * view it handles its own click.
 */
public class SettingsView extends RelativeLayout {

    public SettingsView(Context context) {
        super(context);
        initView(context);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.settings_light);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        icon.setPadding(padding, padding, padding, padding);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(context, "com.lf.coupon.activity.FunctionSettingActivity");
                context.startActivity(intent);
            }
        });
    }
}
