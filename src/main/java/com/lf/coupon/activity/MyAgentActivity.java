/*
 * A two-tab screen listing the user's downline members and their orders. Each tab is backed by a
 * fragment and its own LoadParam carrying the current user's id. The share image opens
 * MyAgentShareActivity and records a click statistic.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.MyUnderLineFragment;
import com.lf.coupon.fragment.UnderLineOrderTabFragment;
import com.lf.tools.datacollect.DataCollect;
import com.my.m.user.UserManager;
import com.my.ui.TabActivity;
import com.my.ui.TabListActivity;

import java.util.ArrayList;
import java.util.List;

public class MyAgentActivity extends TabListActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_tab);
        //初始化数据
        List<TabActivity.Page> list = new ArrayList<>();
        list.add(new TabActivity.Page("我的下线", R.drawable.image_invite_friend, new MyUnderLineFragment()));
        list.add(new TabActivity.Page("下线订单", R.drawable.image_invite_order, new UnderLineOrderTabFragment()));
        // Params are matched to pages by position, so this list needs one entry per page in the
        // same order; each page gets its own LoadParam instance.
        List<LoadParam> mLoadParamList = new ArrayList<>();
        LoadParam loadParam = new LoadParam();
        // getUser() is dereferenced directly, so this screen expects a logged-in user.
        loadParam.addParams("user_id", UserManager.getInstance(this).getUser().getUser_id());
        mLoadParamList.add(loadParam);
        LoadParam loadParam1 = new LoadParam();
        loadParam1.addParams("user_id", UserManager.getInstance(this).getUser().getUser_id());
        mLoadParamList.add(loadParam1);
        setupViewPager(list, mLoadParamList);
        findViewById(R.id.image_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAgentActivity.this, MyAgentShareActivity.class);
                startActivity(intent);
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.statistics_agent_hongbao), "click_hongbao");
            }
        });
    }
}
