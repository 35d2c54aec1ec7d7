/*
 * Builds a three-tab pager of ShareRebateDetailFragment pages for the signed-in user's invite
 * orders. After the base view is created, it makes one LoadParam per tab with status 0, 1 or 2, a
 * fixed order_from value and the current user_id. The pages and the parameter lists go to
 * setupViewPager in matching order.
 */
package com.lf.coupon.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.lf.controler.tools.download.helper.LoadParam;
import com.my.m.user.UserManager;
import com.my.ui.TabFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类说明：简单的TabFragment
 */

public class UnderLineOrderTabFragment extends TabListFragment {
    public UnderLineOrderTabFragment() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<TabFragment.Page> pages = new ArrayList<>();
        pages.add(new TabFragment.Page("已付款", new ShareRebateDetailFragment()));
        pages.add(new TabFragment.Page("已到账", new ShareRebateDetailFragment()));
        pages.add(new TabFragment.Page("已失效", new ShareRebateDetailFragment()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.format(new Date());





        // Parameters are added in the same order as the pages: status 0 for the first tab, 1 for
        // the second and 2 for the third.
        List<LoadParam>  loadParams = new ArrayList<>();
        LoadParam loadParam1 = new LoadParam();
        loadParam1.addParams("status","0");
        loadParam1.addParams("order_from","邀请好友");
        // The user is read from UserManager when the view is created. getUser() must return a user
        // here, or the chained getUser_id call throws a NullPointerException.
        loadParam1.addParams("user_id", UserManager.getInstance(getContext()).getUser().getUser_id());
        loadParams.add(loadParam1);
        LoadParam loadParam2 = new LoadParam();
        loadParam2.addParams("status","1");
        loadParam2.addParams("order_from","邀请好友");
        loadParam2.addParams("user_id", UserManager.getInstance(getContext()).getUser().getUser_id());
        loadParams.add(loadParam2);
        LoadParam loadParam3 = new LoadParam();
        loadParam3.addParams("status","2");
        loadParam3.addParams("order_from","邀请好友");
        loadParam3.addParams("user_id", UserManager.getInstance(getContext()).getUser().getUser_id());
        loadParams.add(loadParam3);

        setupViewPager(pages,loadParams);
        getTabLayout().setTabMode(1);
    }
}
