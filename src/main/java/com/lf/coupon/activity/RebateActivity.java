/*
 * Hosts a RebateFragment and sets the page and status it shows, read from deep-link query
 * parameters or from intent extras. A fragment restored after recreation is reused rather than
 * added again. The toolbar becomes the action bar only when a title extra is present.
 */
package com.lf.coupon.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.lf.coupon.R;
import com.lf.coupon.fragment.RebateFragment;
import com.my.ui.BaseTitleActivity;

public class RebateActivity extends BaseTitleActivity {



    private RebateFragment mRebateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate);
        Object restored = getSupportFragmentManager().findFragmentById(R.id.layout_content);
        mRebateFragment = restored instanceof RebateFragment ? (RebateFragment) restored : new RebateFragment();
        // Defaults are page 0 and status -1. A link ending ?order_type=2&order_status=1 gives page
        // 2 and status 1. A missing or non-numeric parameter throws inside the try, which keeps
        // anything parsed before it, e.g. page 2 with status -1.
        int curPage = 0;
        int statue = -1;
        try {
            if(getIntent().getData() == null) {
                curPage  = getIntent().getIntExtra("selected_page",0);
                statue = getIntent().getIntExtra("selected_statue",-1);
            }else{
                Uri uri = getIntent().getData();
                curPage =Integer.parseInt(uri.getQueryParameter("order_type"));
                statue = Integer.parseInt(uri.getQueryParameter("order_status"));
            }
        }catch (Exception e){

        }
        mRebateFragment.setCurPage(curPage);
        mRebateFragment.setCurStatue(statue);
        // The fragment is added only when it was not restored with the activity.
        if (!mRebateFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content,mRebateFragment).commit();
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

    }


    @Override
    protected void onDestroy() {
        // Passes onDestroy to the fragment before the activity's own teardown.
        if(mRebateFragment != null){
            mRebateFragment.onDestroy();
        }
        super.onDestroy();
    }
}
