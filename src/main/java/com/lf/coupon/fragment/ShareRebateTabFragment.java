/*
 * Builds a three-tab view of share-reward orders split by status, each tab a
 * ShareRebateDetailFragment. Pages and LoadParams go to TabListFragment.setupViewPager as parallel
 * lists, and that class loads tab i with loadParams.get(i) once it is selected, so both lists must
 * keep the same order and length.
 */
package com.lf.coupon.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.lf.controler.tools.download.helper.LoadParam;
import com.my.m.user.UserManager;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 这标签式 分享卡片
 * */
public class ShareRebateTabFragment extends TabListFragment
{


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		List<TabFragment.Page> pages =new ArrayList<>();
		pages.add(new TabFragment.Page("待好友收货",new ShareRebateDetailFragment()));
		pages.add(new TabFragment.Page("已到账",new ShareRebateDetailFragment()));
		pages.add(new TabFragment.Page("返利失败",new ShareRebateDetailFragment()));
		

		// Tabs 0, 1 and 2 ask for status 0, 1 and 2, which the detail rows show as waiting, paid
		// out and failed; all three also send order_from 分享有赏 and the current user's id.
		List<LoadParam> loadParams =new ArrayList<>();
		LoadParam loadParam = new LoadParam();
		loadParam.addParams("status","0");
		loadParam.addParams("order_from","分享有赏");
		loadParam.addParams("user_id",UserManager. getInstance(getContext()).getUser().getUser_id());
		loadParams.add(loadParam);

		 loadParam = new LoadParam();
		loadParam.addParams("status","1");
		loadParam.addParams("order_from","分享有赏");
		loadParam.addParams("user_id",UserManager. getInstance(getContext()).getUser().getUser_id());
		loadParams.add(loadParam);

		 loadParam = new LoadParam();
		loadParam.addParams("status","2");
		loadParam.addParams("order_from","分享有赏");
		loadParam.addParams("user_id",UserManager. getInstance(getContext()).getUser().getUser_id());
		loadParams.add(loadParam);

		setupViewPager(pages,loadParams);
		// 固定模式
		getTabLayout().setTabMode(1);
	}

}
