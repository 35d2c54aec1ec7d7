package com.my.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;

import java.util.List;

/**
 * A screen of pages under tabs. Its layout holds a TabLayout @id/tabLayout and a ViewPager
 * @id/viewpager.
 */
public class TabActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private List<Page> mPages;
    /** The screen's own pager and tabs, found before the pages add theirs (the same ids). */
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * One tab a page, with the page's title and icon.
     */
    public void setupViewPager(List<Page> pages) {
        mPages = pages;
        ViewPager viewPager = getViewPager();
        // Every page keeps its view for the screen's life: the pages' receivers live until their
        // onDestroy and use their views.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position).mFragment;
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mPages.get(position).mTitle;
            }
        });
        TabLayout tabLayout = getTabLayout();
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).mIconRes != 0) {
                tabLayout.getTabAt(i).setIcon(pages.get(i).mIconRes);
            }
        }
        viewPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        if (mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
        }
        return mViewPager;
    }

    public TabLayout getTabLayout() {
        if (mTabLayout == null) {
            mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        }
        return mTabLayout;
    }

    public Fragment getFragment(int position) {
        return mPages.get(position).mFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static class Page {
        public String mTitle;
        public int mIconRes;
        public Fragment mFragment;

        public Page(String title, Fragment fragment) {
            this(title, 0, fragment);
        }

        public Page(String title, int iconRes, Fragment fragment) {
            mTitle = title;
            mIconRes = iconRes;
            mFragment = fragment;
        }
    }
}
