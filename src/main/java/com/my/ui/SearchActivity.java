/*
 * Search screen that builds a goods tab fragment from encoded parameters and recognises pasted
 * activity codes. A code counts when it contains both arrow delimiters, or when it exactly equals
 * an entry of the comma-separated "universal_code_match" config value. A recognised code is sent
 * to ActicityCodeLoader, and a one-shot receiver then opens either the returned link or the
 * returned URL in CodeWebActivity. The shared ReadCouponSize counters are reset on create and
 * reported on destroy.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.coupon.activity.CodeWebActivity;
import com.lf.coupon.fragment.GoodsTabFragment;
import com.lf.coupon.fragment.WebFragment;
import com.lf.entry.helper.Banner;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.tool.ActicityCodeLoader;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.DataCollect;

public class SearchActivity extends BaseSearchActivity {
    private GoodsTabFragment tabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks "nothing read yet"; onDestroy reports only when the maximum has risen above 0
        // during this screen.
        ReadCouponSize.goodsReadSize = -1;
        ReadCouponSize.maxGoodsReadSize = -1;

        CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.fragment_home_header_viewflowindic);
        final Banner banner = (Banner) findViewById(R.id.fragment_home_header_banner);
        banner.setFlowIndicator(indicator);
        indicator.setViewFlow(banner);
        ((Toolbar) findViewById(R.id.toolbar)).setContentInsetStartWithNavigation(0);

    }

    @Override
    public Fragment initFragment() {
        // Kept in a field because goToSearch later shows the filter and platform again; goToSearch
        // needs initFragment to have run first.
        tabFragment = new GoodsTabFragment();
        if (getEncoderData("classify_id") != null)
            tabFragment.hideFilter();
        if (getEncoderData("show_sort") != null && getEncoderData("show_sort").equals("false"))
            tabFragment.hideFilter();
        if (getEncoderData("show_platform") != null && getEncoderData("show_platform").equals("false"))
            tabFragment.hidePlatform();
        String platform = getEncoderData("platform");
        // A null or empty platform falls back to the "taobao" tab.
        if (TextUtils.isEmpty(platform))
            tabFragment.setCurTab("taobao");
        else tabFragment.setCurTab(platform);
        return tabFragment;
    }

    @Override
    public boolean checkCode(String content) {
        try {
            // Any exception, including from substring, is reported as "not a code".
            return checkActivityCode(content);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkActivityCode(String code) {
        if (TextUtils.isEmpty(code))
            return false;
        code = code.trim();
        boolean flag;
        // A code with both delimiters is accepted at once; otherwise the whole trimmed text must
        // equal one comma-separated config entry.
        flag = code.contains("→") && code.contains("←");
        if (!flag) {
            String universal_code_match = Config.getConfig().getString("universal_code_match", "");
            String[] codes = universal_code_match.split(",");
            for (int i = 0; i < codes.length; i++) {
                if (code.equals(codes[i])) {
                    flag = true;
                    break;
                }
            }
        }
        if (!flag)
            return false;
        if (code.contains("→") && code.contains("←")) {
            // indexOf finds the first of each delimiter, so "ab→XYZ←cd" becomes "→XYZ←". If "←"
            // comes before "→", substring throws, and checkCode returns false before any receiver
            // is registered.
            code = code.substring(code.indexOf("→"), code.indexOf("←") + 1);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActicityCodeLoader.getInstance(SearchActivity.this).getAction());
        // Registered each time a code is accepted; the receiver unregisters itself after the first
        // matching broadcast.
        registerReceiver(mCodeUrlReceiver, filter);
        ActicityCodeLoader.getInstance(getApplicationContext()).loadCodeUrl(code);
        return true;
    }

    BroadcastReceiver mCodeUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ActicityCodeLoader.getInstance(context).getAction())) {
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    String url = ActicityCodeLoader.getInstance(context).getCodeUrl();
                    String link = ActicityCodeLoader.getInstance(context).getCodeLink();
                    // A link is preferred and opened through an implicit intent carrying only its
                    // Uri. The URL is used only when the link is empty. If both are empty, nothing
                    // opens.
                    if (!TextUtils.isEmpty(link)) {
                        Intent intent1 = new Intent();
                        intent1.setData(Uri.parse(link));
                        startActivity(intent1);
                    } else if (!TextUtils.isEmpty(url)) {
                        Intent intent1 = new Intent(SearchActivity.this, CodeWebActivity.class);
                        intent1.putExtra("url", url);
                        startActivity(intent1);
                    }
                }
                // Unregisters after success or failure, so onDestroy may later find it already
                // removed.
                unregisterReceiver(mCodeUrlReceiver);
            }
        }
    };

    @Override
    public void goToSearch(boolean go) {
        super.goToSearch(go);
        // Brings back the platform and filter that initFragment may have hidden.
        tabFragment.showPlatform();
        tabFragment.showFilter();
    }

    @Override
    public Fragment initGuideFragment() {
        WebFragment mWebFragment = new WebFragment();
        // The guide page address is the host resource joined directly to the path resource.
        mWebFragment.setUri(getString(R.string.app_host) + getString(R.string.url_find_coupon_des));
        return mWebFragment;
    }

    @Override
    protected void onDestroy() {
        if (ReadCouponSize.maxGoodsReadSize > 0) {
            // Reported as "search-<source>-<count>". For example, source "hot", read size 12 and
            // maximum 30 give "search-hot-12" and "search-hot-30".
            DataCollect.getInstance(SearchActivity.this).addEvent(SearchActivity.this, getString(R.string.statistics_coupon_read_position), "search-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.goodsReadSize);
            DataCollect.getInstance(SearchActivity.this).addEvent(SearchActivity.this, getString(R.string.statistics_coupon_maxread_position), "search-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.maxGoodsReadSize);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is the case when no code was accepted or its broadcast already
            // arrived.
            unregisterReceiver(mCodeUrlReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered, or already unregistered after its broadcast.
        }
        super.onDestroy();
    }
}
