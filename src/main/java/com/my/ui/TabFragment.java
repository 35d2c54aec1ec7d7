package com.my.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;

import java.util.List;

/**
 * A fragment of pages under tabs. Its layout holds a TabLayout @id/tabLayout and a ViewPager
 * @id/viewpager.
 */
public class TabFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private List<Page> mPages;

    /**
     * The pages with a tab each, titled by the pages.
     */
    public void setupViewPager(List<Page> pages) {
        setupCustItemViewPager(pages);
        getTabLayout().setupWithViewPager(getViewPager());
        getViewPager().addOnPageChangeListener(this);
    }

    /**
     * The pages only: the caller adds its own tabs and page listener. The tab follows the page.
     */
    public void setupCustItemViewPager(List<Page> pages) {
        mPages = pages;
        // Every page keeps its view for this fragment's life: a page made again would add its
        // child fragments into its new view once more, and the pages' receivers use their views.
        getViewPager().setOffscreenPageLimit(pages.size());
        getViewPager().setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(getTabLayout()));
    }

    public ViewPager getViewPager() {
        return (ViewPager) getView().findViewById(R.id.viewpager);
    }

    public TabLayout getTabLayout() {
        return (TabLayout) getView().findViewById(R.id.tabLayout);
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
        public Fragment mFragment;

        public Page(String title, Fragment fragment) {
            mTitle = title;
            mFragment = fragment;
        }
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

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
    }
}
