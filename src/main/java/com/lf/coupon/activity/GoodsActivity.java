/*
 * Shows goods search results inside a GoodsTabFragment. init() turns the launch intent into a
 * LoadParam, getContentFragment configures the fragment's tabs and filters from encoded data, and
 * the first onStart passes the LoadParam to the fragment to start the search. Read-position
 * counters in ReadCouponSize are reset on create and reported on destroy.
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
import com.lf.coupon.fragment.GoodsTabFragment;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.SearchActivity;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class GoodsActivity extends BaseFragmentTitleActivity implements Toolbar.OnMenuItemClickListener {


    GoodsTabFragment mGoodsTabFragment;

    private boolean isInit = false;

    private LoadParam mLoadParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setOnMenuItemClickListener(this);
        // -1 means nothing read yet. onDestroy reports only once the maximum has become positive.
        ReadCouponSize.goodsReadSize = -1;
        ReadCouponSize.maxGoodsReadSize = -1;

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public String getTitleText() {
        try {
            // The title arrives URL-encoded. Any exception while decoding falls back to an empty
            // title.
            return URLDecoder.decode(getEncoderData("title"), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //将xml布局加载到菜单上
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handle the menu item
        if (item.getItemId() == R.id.base) {
            Intent mIntent = new Intent();
            mIntent.setClass(this, SearchActivity.class);
            startActivity(mIntent);
        }
        // Returns false even after opening the search screen, so the item is never reported as
        // consumed.
        return false;
    }




    @Override
    protected void onStart() {
        super.onStart();
        // isInit makes the search run on the first start only, not each time the screen comes
        // back. mGoodsTabFragment must already have been built by getContentFragment.
        if (!isInit) {
            mGoodsTabFragment.goToSearch(mLoadParam);
            isInit = true;
        }
    }


    @Override
    public androidx.fragment.app.Fragment getContentFragment() {
        mGoodsTabFragment = new GoodsTabFragment();
        // Only the exact value "false" hides the platform tabs or the sort filter; null or any
        // other value keeps them.
        if (getEncoderData("show_platform") != null && getEncoderData("show_platform").equals("false")) {
            mGoodsTabFragment.hidePlatform();
        }
        if (getEncoderData("show_sort") != null && getEncoderData("show_sort").equals("false")) {
            mGoodsTabFragment.hideFilter();
        }
        String platform = getEncoderData("platform");
        // A null or empty platform selects the default tab key.
        if (TextUtils.isEmpty(platform)) {
            mGoodsTabFragment.setCurTab("taobao");
        } else {
            mGoodsTabFragment.setCurTab(platform);
        }
        return mGoodsTabFragment;

    }


    private void init() {
        // The null check builds the parameters only once.
        if (mLoadParam == null) {
            this.mLoadParam = new LoadParam();

            setParams(getIntent());
            String fromWhere = getIntent().getStringExtra("fromwhere");
            // A launch whose fromwhere extra equals the clipboard-search string also gets
            // has_coupon=false.
            if (fromWhere != null && fromWhere.equals(getString(R.string.statistics_clipboard_search))) {
                mLoadParam.addParams("has_coupon", "false");
            }
            String from_where = getEncoderData("from_where");
            // The source may be spelled from_where or fromwhere, and an empty first value falls
            // back to the second. Then "classification" adds the classify ad zone,
            // "clipboard_search" adds none, any other value adds the entry ad zone, and null adds
            // none.
            if(from_where == null || from_where.length() == 0){
                from_where = getEncoderData("fromwhere");
            }
            if (from_where != null) {
                if (from_where.equals("classification")) {
                    mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_classify));
                } else if(!from_where.equals("clipboard_search")) {
                    mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_entry));
                }
            }
            // The position falls back to the search position when the encoded value is null or
            // empty.
            String pos = getEncoderData(getString(R.string.position_name));
            if (TextUtils.isEmpty(pos)) {
                mLoadParam.addParams(getString(R.string.position_name), getString(R.string.position_search));
            } else {
                mLoadParam.addParams(getString(R.string.position_name), pos);
            }
        }
    }


    /**
     * Without a data URI, every extra readable as a String becomes a parameter, with fromwhere
     * renamed to from_where. Bundle.getString gives null for non-string values, so those are
     * skipped. With a URI, LoadParam takes the URI itself.
     */
    private void setParams(Intent intent) {
        if (getIntent().getData() == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> set = bundle.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = bundle.getString(key);
                    if (value != null) {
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
        // Example: with read size 5, maximum 12 and source x, the two events carry "goods-x-5" and
        // "goods-x-12".
        if (ReadCouponSize.maxGoodsReadSize > 0) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_read_position), "goods-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.goodsReadSize);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_maxread_position), "goods-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.maxGoodsReadSize);
        }
        super.onDestroy();
    }
}
