/*
 * A full-screen activity with tabs, whose pages may hold SimpleFenYeFragment3 list fragments.
 * setupViewPager stores one LoadParam per page. Selecting a page then tells that page's fragment
 * to load with the LoadParam at the same index. Page 0 is selected in code after setup, so the
 * first tab loads without a swipe.
 */
package com.my.ui;

import android.os.Bundle;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;

import java.util.List;

/**
 * 带tab带listview的满页面
 */

public class TabListActivity extends TabActivity {
    /**
     * Holds one entry per page, in the same order as the pages given to setupViewPager. Per the
     * Javadoc it is null when no page has a list.
     */
    List<LoadParam> mLoadParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_tab_1);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);
        // The fragment is looked up after a delay, once it has been attached. The position indexes
        // both the pages and mLoadParams.
        getViewPager().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The fragment is fetched again on each check. A page whose fragment is not a
                // SimpleFenYeFragment3 is skipped without loading.
                if (getFragment(position) instanceof SimpleFenYeFragment3) {
                    SimpleFenYeFragment3 mAlbumSimpleFragment = (SimpleFenYeFragment3) getFragment(position);
                    mAlbumSimpleFragment.goToLoad(mLoadParams.get(position));
                }
            }
        }, 200);
    }

    /**
     * @param pagers
     * @param loadParams 没有listview为null
     */
    public void setupViewPager(List<Page> pagers, List<LoadParam> loadParams) {
        mLoadParams = loadParams;
        setupViewPager(pagers);
        // The 300 ms delay is longer than the 200 ms lookup delay in onPageSelected. So page 0
        // gets its load request about 500 ms after setup.
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        }, 300);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null if setupViewPager was never called or was given null.
        if (mLoadParams != null) {
            mLoadParams.clear();
        }
    }

}
