package com.lf.coupon.activity;

import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.lf.coupon.fragment.tuan.ZcTuanFragment;

/**
 * 团队页：标题栏下放 ZcTuanFragment（团队等级、收益和成员）
 */
public class TuanActivity extends BaseFragmentTitleActivity {

    @Override
    public Fragment getContentFragment() {
        return new ZcTuanFragment();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.tuan_title);
    }
}
