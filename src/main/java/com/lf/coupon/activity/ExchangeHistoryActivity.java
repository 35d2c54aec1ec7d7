/*
 * Shows the current user's exchange history by placing an ExchangeListFragment in the content area
 * and giving it a load parameter set.
 */
package com.lf.coupon.activity;

import android.os.Bundle;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.exchange.ExchangeListFragment;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

public class ExchangeHistoryActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_fragment_title);
        findViewById(R.id.layout_content).setBackgroundColor(getResources().getColor(R.color.background));

        ExchangeListFragment exchangeListFragment = new ExchangeListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, exchangeListFragment)
                .commit();

        LoadParam loadParam = new LoadParam();

        // The only parameter passed is the current user's id, read from UserManager when the
        // screen is created.
        loadParam.addParams("user_id", UserManager.getInstance(this).getUser().getUser_id());
        exchangeListFragment.setLoadParam(loadParam);
    }
}
