package com.lf.coupon.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.ui.TabFragment;

import java.util.List;

/**
 * Tab pager whose pages load lazily. A page loads only once it is selected, using the LoadParam at
 * the same index.
 */
public class TabListFragment extends TabFragment implements ViewPager.OnPageChangeListener
{
	

    private LoadParam mLoadParam =new LoadParam();
	List<LoadParam> mLoadParams;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View contentView =inflater.inflate(R.layout.base_fragment_tab_1,null);
		return contentView;
	}

	public List<LoadParam> getmLoadParams() {
		return mLoadParams;
	}

	/**
	 * The load runs 200 ms after selection, unless the view is gone by then. Every page fragment
	 * must be a SimpleFenYeFragment3, and mLoadParams needs an entry for each position.
	 */
	@Override
	public void onPageSelected(final int position)
	{
		super.onPageSelected(position);
		// 延时加载
		getViewPager().postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if (getView() == null) return;
				SimpleFenYeFragment3 fragment =(SimpleFenYeFragment3) getFragment(position);
				fragment.goToLoad(mLoadParams.get(position));
			}
		},200);
	}
	
    
	/**
	 * ViewPager does not report the initial page through onPageSelected, so page 0 is selected
	 * here by hand 300 ms later, if the view is still there.
	 */
	public void setupViewPager(List<TabFragment.Page> list,List<LoadParam> loadParams )
	{
		mLoadParams =loadParams;
		setupViewPager(list);
		
		getViewPager().postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if (getView() == null) return;
				onPageSelected(0);
			}
		},300);
	}
	
	/**
	 * Same, but starts on index, which must be a valid page position.
	 */
	public void setupViewPager(List<TabFragment.Page> list,List<LoadParam> loadParams,final int index)
	{
		mLoadParams =loadParams;
		setupViewPager(list);
		
		getViewPager().postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if (getView() == null) return;
				onPageSelected(index);
			}
		},300);
	}

	/**
	 * The list is held by reference, so clearing it also empties the list the caller passed in.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLoadParams != null) {
			mLoadParams.clear();
		}
	}
}
