/*
 * Hosts one or two exchange pages. Each page is an ExchangeFragment given its layout and a type
 * code through arguments: 20 for the wechat page and 10 for the alipay page. The platform extra
 * set by start() decides which pages appear, and the fragment reads the optional amount extra
 * itself. The layout's apply button calls commitApply, which forwards to the fragment on the
 * current page. The options menu opens exchange history and a help web page.
 */
package com.my.ui.m;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.ui.TabActivity;
import com.my.ui.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends TabActivity {
    public static final String PLATFORM_ALIPAY = "alipay";
    public static final String PLATFORM_WECHAT = "wechat";

    /** 打开页面
     * @param platform 打开指定的兑换平台，null表示默认，alipay,wechat
     * @param value 打开指定的默认金额，单位：分 **/
    public static void start(Context context, String platform, int value) {
        // Extras are added only when set: an empty platform means both pages, and a value of 0 or
        // less means no preset amount. For example, start(ctx, "alipay", 3050) opens the alipay
        // page alone with 3050 hundredths preset.
        Intent intent = new Intent();
        intent.setClass(context, ExchangeActivity.class);

        if (!TextUtils.isEmpty(platform))
            intent.putExtra("extra_platform", platform);
        if (value > 0)
            intent.putExtra("extra_value", value);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_tab_1);

        List<Page> pages = new ArrayList<>();
        String platform = getIntent().getStringExtra("extra_platform");
        // With no platform, the wechat tab comes first and alipay second, and the tab layout stays
        // visible.
        if (TextUtils.isEmpty(platform)) {
            Bundle bundle = new Bundle();
            bundle.putInt("layout", R.layout.base_layout_exchange_wechat);
            bundle.putInt("type", 20);
            ExchangeFragment fragment_1 = new ExchangeFragment();
            fragment_1.setArguments(bundle);
            pages.add(new Page(getString(R.string.exchange_wechat), fragment_1));

            Bundle bundle1 = new Bundle();
            bundle1.putInt("layout", R.layout.base_layout_exchange_alipay);
            bundle1.putInt("type", 10);
            ExchangeFragment fragment_2 = new ExchangeFragment();
            fragment_2.setArguments(bundle1);
            pages.add(new Page(getString(R.string.exchange_alipay), fragment_2));
        } else {
            if ("alipay".equals(platform)) {
                Bundle bundle = new Bundle();
                bundle.putInt("layout", R.layout.base_layout_exchange_alipay);
                bundle.putInt("type", 10);
                ExchangeFragment fragment = new ExchangeFragment();
                fragment.setArguments(bundle);
                pages.add(new Page(getString(R.string.exchange_alipay), fragment));
            } else if ("wechat".equals(platform)) {
                Bundle bundle = new Bundle();
                bundle.putInt("layout", R.layout.base_layout_exchange_wechat);
                bundle.putInt("type", 20);
                ExchangeFragment fragment = new ExchangeFragment();
                fragment.setArguments(bundle);
                pages.add(new Page(getString(R.string.exchange_wechat), fragment));
            }

            // Any platform value hides the tabs; a value other than "alipay" or "wechat" adds no
            // page at all.
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
        }
        setupViewPager(pages);

        FontHelper.applyFont(App.mContext, getTabLayout(), "app_font.ttf");
    }

    public void commitApply(View view) {
        // The view pager's current position picks the fragment, so the inputs on the visible page
        // are the ones submitted.
        int position = getViewPager().getCurrentItem();
        Fragment fragment = getFragment(position);
        if (fragment instanceof ExchangeFragment) {
            ((ExchangeFragment) fragment).commitApply(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_3, menu);
        // Icons are set by item position, so base_3 must keep at least three items in this order.
        menu.getItem(0).setIcon(R.drawable.timeline_light);
        menu.getItem(1).setIcon(R.drawable.service_light);
        menu.getItem(2).setIcon(R.drawable.questions_light);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.base1) {
            // History opens only when checkLogin returns true; otherwise the event falls through
            // to super.
            if (UserLoginActivity.checkLogin(ExchangeActivity.this, "exchangeHistory")) {
                Intent intent = new Intent();
                intent.setClass(ExchangeActivity.this, com.lf.coupon.activity.ExchangeHistoryActivity.class);
                startActivity(intent);
                return true;
            }
        } else if (item.getItemId() == R.id.base2) {
            // 客服服务
            return true;
        } else if (item.getItemId() == R.id.base3) {
            // 帮助
            String url = Config.getConfig().getString("host", getString(R.string.org_url)) + getString(R.string.org_url_exchange_help);
            // The help address is the configured "host", falling back to org_url, followed by
            // org_url_exchange_help; the title extra is a single space.
            Intent intent_1 = new Intent();
            intent_1.setClass(ExchangeActivity.this, WebActivity.class);
            intent_1.putExtra("url", url);
            intent_1.putExtra("title", " ");
            startActivity(intent_1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
