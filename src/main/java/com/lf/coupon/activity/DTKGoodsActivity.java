/*
 * Shows a goods tab list whose first search uses parameters taken from the launching intent.
 * onCreate calls init to build mLoadParam from the intent's data URI or its string extras. The
 * first onStart hands that parameter set to the fragment made in getContentFragment. The shared
 * ReadCouponSize counters are reset to -1 on create and reported in onDestroy only if a positive
 * maximum was recorded in between.
 */
package com.lf.coupon.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.DtkGoodsTabFragment;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.SearchActivity;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class DTKGoodsActivity extends BaseFragmentTitleActivity implements Toolbar.OnMenuItemClickListener {
    private LoadParam mLoadParam;
    private boolean isInit = false;
    DtkGoodsTabFragment mGoodsTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);

        // With both counters at -1, onDestroy sends no events unless the goods list raises
        // maxGoodsReadSize above zero during this screen's life.
        ReadCouponSize.goodsReadSize = -1;
        ReadCouponSize.maxGoodsReadSize = -1;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public String getTitleText() {
        String title = "";
        // A null value makes URLDecoder.decode throw, so a missing or undecodable title ends up as
        // an empty string.
        try {
            title = URLDecoder.decode(getEncoderData("title"), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.base) {
            Intent intent = new Intent();
            intent.setClass(this, SearchActivity.class);
            startActivity(intent);
        }
        // Returning false leaves the click unconsumed, even after opening the search screen.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag limits the initial search to the first onStart, so later restarts keep the
        // fragment's current results; mGoodsTabFragment must already be set by getContentFragment.
        if (!isInit) {
            mGoodsTabFragment.goToSearch(mLoadParam);
            isInit = true;
        }
    }

    @Override
    public androidx.fragment.app.Fragment getContentFragment() {
        mGoodsTabFragment = new DtkGoodsTabFragment();
        mGoodsTabFragment.hidePlatform();
        mGoodsTabFragment.setCurTab("taobao");
        return mGoodsTabFragment;
    }

    private void init() {
        if (mLoadParam == null) {
            mLoadParam = new LoadParam();
            setParams(getIntent());
            mLoadParam.addParams("subcid", getEncoderData("subcid"));
            String positionName = getEncoderData(getString(R.string.position_name));
            // A missing or empty position name falls back to the position_search string, so the
            // position parameter is always added.
            if (TextUtils.isEmpty(positionName))
                mLoadParam.addParams(getString(R.string.position_name), getString(R.string.position_search));
            else mLoadParam.addParams(getString(R.string.position_name), positionName);
        }
    }

    private void setParams(Intent intent) {
        // When a data URI is present, all of its parameters are added and the extras are ignored.
        if (getIntent().getData() == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Bundle.getString yields null for non-String extras, so only string values
                    // are copied.
                    String value = bundle.getString(key);
                    if (null != value) {
                        // The key fromwhere is renamed to from_where; every other key passes
                        // through unchanged.
                        if (key.equals("fromwhere")) {
                            mLoadParam.addParams("from_where", value);
                        } else {
                            mLoadParam.addParams(key, value);
                        }
                    }
                }
            }
        } else {
            mLoadParam.addParams(getIntent().getData());
        }
    }

    @Override
    protected void onDestroy() {
        if (ReadCouponSize.maxGoodsReadSize > 0) {
            // Example: with goodsFromWhere "home", goodsReadSize 5 and maxGoodsReadSize 8, the two
            // events carry "goods-home-5" and "goods-home-8".
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_read_position)
                    , "goods-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.goodsReadSize);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_maxread_position)
                    , "goods-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.maxGoodsReadSize);
        }

        super.onDestroy();
    }
}
