/*
 * Hosts phone binding: the base class shows BindPhoneFragment, and when that fragment reports its
 * result through the listener, the content area is replaced with a success or a failure fragment.
 */
package com.lf.coupon.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lf.coupon.R;
import com.lf.coupon.fragment.BindPhoneFailFragment;
import com.lf.coupon.fragment.BindPhoneFragment;
import com.lf.coupon.fragment.BindPhoneSuccessFragment;
import com.lf.tools.datacollect.DataCollect;

public class BindPhoneActivity extends BaseFragmentTitleActivity implements BindPhoneFragment.BindPhoneFragmentListener {
    @Override
    public Fragment getContentFragment() {
        return BindPhoneFragment.newInstance();
    }

    @Override
    public String getTitleText() {
        // The alternate title is used only when the "change" extra equals "change_phone"; a
        // missing extra gives the plain bind title.
        String change = getIntent().getStringExtra("change");
        if (null != change && change.equals("change_phone")) {
            return getString(R.string.activity_bindphone_new);
        }
        return getString(R.string.activity_bindphone);
    }

    @Override
    public void bindPhoneSuccess() {
        // The success event is logged through onceEvent, then the success fragment replaces
        // whatever is in layout_content.
        DataCollect.getInstance(this).onceEvent(BindPhoneActivity.this, getString(R.string.statistics_bindphone_success));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_content, BindPhoneSuccessFragment.newInstance());
        transaction.commit();
    }

    @Override
    public void bindPhoneFail() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.layout_content, BindPhoneFailFragment.newInstance());
        transaction.commit();
    }
}
