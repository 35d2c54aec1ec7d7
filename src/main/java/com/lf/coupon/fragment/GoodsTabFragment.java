/*
 * Shows a pager of four product-sort pages, one per shopping platform, with a custom title view on
 * each tab. Clicking a tab moves the pager, and the pager reports back through onPageSelected,
 * which records statistics and hands the stored search to the newly shown page. goToSearch turns
 * one query into four LoadParam objects, index-aligned with the pages, and sends the one for the
 * current page after a 200 ms delay. hideFilter, hidePlatform and setCurTab only set fields that
 * initTab reads, so they must be called before onActivityCreated, or before initTab's delayed
 * selection runs.
 */
package com.lf.coupon.fragment;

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

public class GoodsTabFragment extends TabFragment implements BaseSearchActivity.LoadInterface, ViewPager.OnPageChangeListener {

	private TabLayout mTabLayout;
	/**
	 * Applied when the pages are built and again each time a search is handed to a page;
	 * hideFilter and showFilter change only this flag, not any view that already exists.
	 */
	private boolean isNeedHideFilter = false;
	/**
	 * Read only in initTab, so hidePlatform has no effect once the view is built, while
	 * showPlatform also updates an existing view.
	 */
	private boolean isNeedHidePlatform = false;

	/**
	 * Index-aligned with the pages: 0 unchanged, 1 adds is_tmall, 2 and 3 add a platform value. It
	 * stays null until the first goToSearch, and onPageSelected checks for that.
	 */
	private List<LoadParam> loadParams;

	/**
	 * Set by onPageSelected; goToSearch uses it to pick both the page and its parameter.
	 */
	protected int mCurPosition = 0;

	/**
	 * Platform key read once by initTab's delayed runnable; null or empty falls back to the first
	 * tab's key, and a key matching no branch selects no tab.
	 */
	private String platform;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_tab, null);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initTab calls getView() and inflates tab views, so it has to run after the view exists.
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
		// Before the view exists only the flag changes, and initTab picks it up later.
		if (getView() != null) {
			getView().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
		}
	}

	private void initTab() {
		if (isNeedHidePlatform) {
			getView().findViewById(R.id.tabLayout).setVisibility(View.GONE);
		}
		// The order pages are added in sets the indices that goToSearch, onPageSelected's
		// statistics and the platform selection all depend on.
		List<Page> pages = new ArrayList<>();
		GoodsSortFragment taobao = new GoodsSortFragment();
		GoodsSortFragment tmall = new GoodsSortFragment();
		PddGoodsSortFragment pdd = new PddGoodsSortFragment();
		JDGoodsSortFragment jd = new JDGoodsSortFragment();
		pages.add(new Page(getString(R.string.activity_search_tab_tb), taobao));
		pages.add(new Page(getString(R.string.activity_search_tab_tm), tmall));
		pages.add(new Page(getString(R.string.activity_search_tab_pdd), pdd));
		pages.add(new Page(getString(R.string.activity_search_tab_jd), jd));
		// Filters are hidden on the new fragments before the pager attaches them.
		if (isNeedHideFilter) {
			taobao.hideFilter();
			tmall.hideFilter();
			pdd.hideFilter();
			jd.hideFilter();
		}

		setupCustItemViewPager(pages);
		mTabLayout = getTabLayout();
		// With no indicator, the selected tab is shown only by its title colour, which the
		// listener below switches.
		mTabLayout.setSelectedTabIndicatorHeight(0);

		for (Page page : pages) {
			// 创建tab对象
			TabLayout.Tab tab = mTabLayout.newTab();
			View customView = View.inflate(getContext(), R.layout.item_goods_tab_platform, null);
			TextView title = customView.findViewById(R.id.title);
			title.setText(page.mTitle);
			tab.setCustomView(customView);
			mTabLayout.addTab(tab);
		}
		// The selection listener is added only afterwards, so the initially selected first tab
		// gets its highlight colour here.
		TabLayout.Tab tab = getTabLayout().getTabAt(0);
		if (tab.getCustomView() != null) {
			TextView title = tab.getCustomView().findViewById(R.id.title);
			title.setTextColor(getContext().getResources().getColor(R.color.main));
		}

		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				TextView title = tab.getCustomView().findViewById(R.id.title);
				title.setTextColor(getContext().getResources().getColor(R.color.main));
				// Tab clicks drive the pager; the pager then calls onPageSelected, which does the
				// loading.
				getViewPager().setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				TextView title = tab.getCustomView().findViewById(R.id.title);
				title.setTextColor(getContext().getResources().getColor(R.color.module_1_text_1));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		getViewPager().addOnPageChangeListener(this);
		// Selection waits 200 ms after setup; a key matching the third branch, for example,
		// selects tab 2, which moves the pager through onTabSelected.
		getViewPager().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(platform)) {
					platform = "taobao";
				}
				if (platform.equals("taobao")) {
					mTabLayout.getTabAt(0).select();
				} else if (platform.equals("tianmao")) {
					mTabLayout.getTabAt(1).select();
				} else if (platform.equals("pdd")) {
					mTabLayout.getTabAt(2).select();
				} else if (platform.equals("jd")) {
					mTabLayout.getTabAt(3).select();
				}
			}
		}, 200);
	}

	/**
	 * Has an effect only if called before initTab's delayed runnable reads the field.
	 */
	public void setCurTab(String platform) {
		this.platform = platform;
	}

	@Override
	public void goToSearch(LoadParam loadParam) {
		// Each call rebuilds all four parameters from the given one, so a later search replaces
		// what every page will receive.
		loadParams = new ArrayList<>();
		LoadParam taobao_temp = new LoadParam(loadParam);
		loadParams.add(taobao_temp);
		LoadParam tmall_temp = new LoadParam(loadParam);
		tmall_temp.addParams("is_tmall", "true");
		loadParams.add(tmall_temp);
		LoadParam pdd_temp = new LoadParam(loadParam);
		pdd_temp.addParams("platform", "pdd");
		loadParams.add(pdd_temp);
		LoadParam jd_temp = new LoadParam(loadParam);
		jd_temp.addParams("platform", "jd");
		loadParams.add(jd_temp);

		// After 200 ms only the current page gets its parameter; the other pages get theirs when
		// onPageSelected fires for them.
		getViewPager().postDelayed(new Runnable() {
			@Override
			public void run() {
				Fragment item = ((ViewPagerAdapter) getViewPager().getAdapter()).getItem(mCurPosition);
				if (item instanceof GoodsSortFragment) {
					GoodsSortFragment fragment = (GoodsSortFragment) item;
					fragment.goToSearch(loadParams.get(mCurPosition));
					if (isNeedHideFilter) {
						fragment.hideFilter();
					} else {
						fragment.showFilter();
					}
				} else if (item instanceof PddGoodsSortFragment) {
					PddGoodsSortFragment fragment = (PddGoodsSortFragment) item;
					fragment.goToSearch(loadParams.get(mCurPosition));
					if (isNeedHideFilter) {
						fragment.hideFilter();
					} else {
						fragment.showFilter();
					}
				} else if (item instanceof JDGoodsSortFragment) {
					JDGoodsSortFragment fragment = (JDGoodsSortFragment) item;
					fragment.goToSearch(loadParams.get(mCurPosition));
					if (isNeedHideFilter) {
						fragment.hideFilter();
					} else {
						fragment.showFilter();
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
		// Position 0 records no event; positions 1 to 3 each log their own statistics string.
		mCurPosition = position;
		if (position == 1) {
			DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_tab_tm));
		} else if (position == 2) {
			DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_tab_pdd));
		} else if (position == 3) {
			DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_tab_jd));
		}
		getViewPager().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Before any search this does nothing, so switching pages only updates the
				// position and statistics.
				if (loadParams != null) {
					if (getFragment(position) instanceof PddGoodsSortFragment) {
						PddGoodsSortFragment fragment = (PddGoodsSortFragment) getFragment(position);
						fragment.goToSearch(loadParams.get(position));
						if (isNeedHideFilter) {
							fragment.hideFilter();
						} else {
							fragment.showFilter();
						}
					} else if (getFragment(position) instanceof GoodsSortFragment) {
						GoodsSortFragment fragment = (GoodsSortFragment) getFragment(position);
						fragment.goToSearch(loadParams.get(position));
						if (isNeedHideFilter) {
							fragment.hideFilter();
						} else {
							fragment.showFilter();
						}
					} else if (getFragment(position) instanceof JDGoodsSortFragment) {
						JDGoodsSortFragment fragment = (JDGoodsSortFragment) getFragment(position);
						fragment.goToSearch(loadParams.get(position));
						if (isNeedHideFilter) {
							fragment.hideFilter();
						} else {
							fragment.showFilter();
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
