/*
 * Hosts a tabbed pager of goods lists and forwards search requests to the child page that is
 * current. initTab, run from onActivityCreated, builds the pages and their custom tab headers and
 * registers this object as the pager's page listener. goToSearch turns one incoming LoadParam into
 * four per-tab variants kept in loadParams, and onPageSelected records the new index and pushes
 * the matching variant to the child just shown. The hide flags must be set before
 * onActivityCreated to affect the first build. Both search paths run 200 ms later on the pager's
 * queue and read mCurPosition and loadParams at that moment.
 */
package com.lf.coupon.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseSearchActivity;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

public class DtkGoodsTabFragment extends TabFragment implements BaseSearchActivity.LoadInterface, ViewPager.OnPageChangeListener {

    /**
     * Per-tab search parameters, indexed like the tab positions; null until the first goToSearch,
     * which onPageSelected checks before using it.
     */
    private List<LoadParam> loadParams;
    /**
     * Read when the pages are built and on every search dispatch, so a change reaches the child
     * only at its next search.
     */
    private boolean isNeedHideFilter = false;
    /**
     * Read only in initTab, so hidePlatform called after the view is built hides nothing, while
     * showPlatform acts at once whenever a view exists.
     */
    private boolean isNeedHidePlatform = false;
    /**
     * Index of the page the pager shows, updated in onPageSelected and read by the delayed task in
     * goToSearch; starts at 0, the first tab.
     */
    protected int mCurPosition = 0;
    private TabLayout mTabLayout;
    /**
     * Platform key stored by setCurTab; null or empty falls back to "taobao" when the delayed tab
     * selection runs.
     */
    private String platform;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_tab, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTab();
    }

    public void hideFilter() {
        isNeedHideFilter = true;
    }

    public void showFilter() {
        isNeedHideFilter = false;
    }

    public void hidePlatform() {
        isNeedHidePlatform = true;
    }

    public void showPlatform() {
        isNeedHidePlatform = false;
        if(getView()!=null){
            getView().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs getView() to be non-null, which holds here because it is called from
     * onActivityCreated.
     */
    private void initTab() {
        if (isNeedHidePlatform) {
            getView().findViewById(R.id.tabLayout).setVisibility(View.GONE);
        }
        List<Page> listPage = new ArrayList<>();
        DtkGoodsSortFragment dtkGoodsSortFragment = new DtkGoodsSortFragment();
        listPage.add(new Page(getString(R.string.activity_search_tab_tb), dtkGoodsSortFragment));
        // The flag reaches the child before the pager attaches it, so the child starts with its
        // filter already hidden.
        if (isNeedHideFilter) {
            dtkGoodsSortFragment.hideFilter();
        }

        setupCustItemViewPager(listPage);

        mTabLayout = getTabLayout();
        // With a zero-height indicator, the title color set below is the only mark of the selected
        // tab.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        for (final Page page : listPage) {
            TabLayout.Tab tab = mTabLayout.newTab();
            @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.item_goods_tab_platform, null);
            ((TextView) view.findViewById(R.id.title)).setText(page.mTitle);

            tab.setCustomView(view);
            mTabLayout.addTab(tab);
        }

        // The first tab added to an empty TabLayout is selected at once, before the listener below
        // exists, so its title has to be colored here by hand.
        TabLayout.Tab tab = getTabLayout().getTabAt(0);
        if (tab.getCustomView() != null)
            ((TextView) tab.getCustomView().findViewById(R.id.title)).setTextColor(getContext().getResources().getColor(R.color.main));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.title)).setTextColor(getContext().getResources().getColor(R.color.main));
                // Changing the pager item fires onPageSelected on this fragment, which sends the
                // search for that page.
                getViewPager().setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.title)).setTextColor(getContext().getResources().getColor(R.color.module_1_text_1));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        getViewPager().addOnPageChangeListener(this);
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(platform)){
                    platform = "taobao";
                }
                // These indices must keep the same order as loadParams in goToSearch. Only the
                // Taobao page is built, so every platform stays on it.
                if (mTabLayout.getTabCount() < 4) {
                    return;
                }
                // Mapping from key to index: taobao 0, tianmao 1, pdd 2, jd 3; any other key
                // selects nothing.
                if(platform.equals("taobao")){
                    mTabLayout.getTabAt(0).select();
                }else if(platform.equals("tianmao")){
                    mTabLayout.getTabAt(1).select();
                }else if(platform.equals("pdd")){
                    mTabLayout.getTabAt(2).select();
                }else if(platform.equals("jd")){
                    mTabLayout.getTabAt(3).select();
                }

            }
        }, 200);

    }

    /**
     * The key is read only by initTab's delayed task, so a call made after that task has run
     * changes no tab.
     */
    public void setCurTab(String platform){
        this.platform = platform;
    }

    /**
     * Builds four parameter sets in tab order: 0 as given, 1 with is_tmall=true, 2 with
     * platform=pdd, 3 with platform=jd. Only the current page is searched now; the others receive
     * their entry when onPageSelected reports them.
     */
    @Override
    public void goToSearch(LoadParam loadParam) {
        loadParams = new ArrayList<>();
        LoadParam loadParam1 = new LoadParam(loadParam);
        loadParams.add(loadParam1);

        LoadParam loadParam2 = new LoadParam(loadParam);
        loadParam2.addParams("is_tmall", "true");
        loadParams.add(loadParam2);

        LoadParam loadParam3 = new LoadParam(loadParam);
        loadParam3.addParams("platform", "pdd");
        loadParams.add(loadParam3);

        LoadParam loadParam4 = new LoadParam(loadParam);
        loadParam4.addParams("platform", "jd");
        loadParams.add(loadParam4);

        // The task reads mCurPosition when it runs, not when goToSearch was called. With the
        // single Taobao page, mCurPosition stays 0, so that fragment receives loadParams.get(0),
        // the unchanged copy.
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewPagerAdapter adapter = (ViewPagerAdapter) getViewPager().getAdapter();
                // Only the three sort-fragment types are handled, and any other child receives
                // nothing. The filter state is pushed again after each search so the child matches
                // isNeedHideFilter.
                Fragment fragment = adapter.getItem(mCurPosition);
                if (fragment instanceof DtkGoodsSortFragment) {
                    ((DtkGoodsSortFragment)fragment).goToSearch(loadParams.get(mCurPosition));
                    if (isNeedHideFilter) {
                        ((DtkGoodsSortFragment)fragment).hideFilter();
                    } else {
                        ((DtkGoodsSortFragment)fragment).showFilter();
                    }
                }else if(fragment instanceof PddGoodsSortFragment){
                    ((PddGoodsSortFragment)fragment).goToSearch(loadParams.get(mCurPosition));
                    if (isNeedHideFilter) {
                        ((PddGoodsSortFragment)fragment).hideFilter();
                    } else {
                        ((PddGoodsSortFragment)fragment).showFilter();
                    }
                }else if(fragment instanceof JDGoodsSortFragment){
                    ((JDGoodsSortFragment)fragment).goToSearch(loadParams.get(mCurPosition));
                    if (isNeedHideFilter) {
                        ((JDGoodsSortFragment)fragment).hideFilter();
                    } else {
                        ((JDGoodsSortFragment)fragment).showFilter();
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        mCurPosition = position;
        // Index 0 logs no event; indices 1 to 3 each log their own statistics string.
        if (position==1) {
            DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_tab_tm));
        }else if (position==2) {
            DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_tab_pdd));
        } else if (position==3) {
            DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_tab_jd));
        }

        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before the first goToSearch there are no parameters, so selecting a page only
                // records the index and the event.
                if (loadParams != null) {
                    if(getFragment(position) instanceof PddGoodsSortFragment){
                        ((PddGoodsSortFragment)getFragment(position)).goToSearch(loadParams.get(position));
                        if (isNeedHideFilter) {
                            ((PddGoodsSortFragment)getFragment(position)).hideFilter();
                        } else {
                            ((PddGoodsSortFragment)getFragment(position)).showFilter();
                        }
                    }else if(getFragment(position) instanceof DtkGoodsSortFragment){
                        ((DtkGoodsSortFragment)getFragment(position)).goToSearch(loadParams.get(position));
                        if (isNeedHideFilter) {
                            ((DtkGoodsSortFragment)getFragment(position)).hideFilter();
                        } else {
                            ((DtkGoodsSortFragment)getFragment(position)).showFilter();
                        }
                    }else if(getFragment(position) instanceof JDGoodsSortFragment){
                        ((JDGoodsSortFragment)getFragment(position)).goToSearch(loadParams.get(position));
                        if (isNeedHideFilter) {
                            ((JDGoodsSortFragment)getFragment(position)).hideFilter();
                        } else {
                            ((JDGoodsSortFragment)getFragment(position)).showFilter();
                        }
                    }
                }
            }
        }, 200);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
