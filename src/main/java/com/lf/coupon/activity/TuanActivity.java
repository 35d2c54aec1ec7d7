package com.lf.coupon.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.lf.coupon.fragment.tuan.ZcTuanContentFragment;
import com.zc.coupon.zc.loader.TeamInfoLoader;

/**
 * 团队页：标题栏下放 ZcTuanContentFragment（没有团队时的分享页，或 ZcTuanFragment：团队等级、收益和成员，下拉刷新）
 */
public class TuanActivity extends BaseFragmentTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the team as the server has it now: without a last answer the content loads it afresh
        // (the loader made anew on the application, as at the app's start)
        TeamInfoLoader.getInstance(this).release();
        TeamInfoLoader.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getContentFragment() {
        return new ZcTuanContentFragment();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.tuan_title);
    }
}
