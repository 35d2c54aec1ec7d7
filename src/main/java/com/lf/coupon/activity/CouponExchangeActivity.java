/*
 * Hosts the exchange screen: the base title activity shows the title string and a new
 * CouponExchangeFragment as content, while the toolbar's history menu item opens
 * ExchangeHistoryActivity.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.lf.coupon.fragment.CouponExchangeFragment;

/**
 * 兑现activiy
 */
public class CouponExchangeActivity extends BaseFragmentTitleActivity implements Toolbar.OnMenuItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toolbar menu clicks are routed to onMenuItemClick below.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.activity_myprofit_withdrawcash);
    }

    @Override
    public Fragment getContentFragment() {
        return new CouponExchangeFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Only the item with id base starts the history screen; any other id does nothing.
        if (id == R.id.base) {
            Intent intent = new Intent();
            intent.setClass(this, ExchangeHistoryActivity.class);
            startActivity(intent);
        }


        // Returning false reports the click as unhandled, letting any other handling of the item
        // proceed.
        return false;
    }
}
