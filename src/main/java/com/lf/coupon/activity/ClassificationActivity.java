/*
 * Shows the classification fragment as a standalone page titled "分类", marked as not being tab
 * content.
 */
package com.lf.coupon.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lf.coupon.fragment.ClassificationFragment3;

public class ClassificationActivity extends BaseFragmentTitleActivity {

    private ClassificationFragment3 mClassificationFragment3;

    @Override
    public Fragment getContentFragment() {
        mClassificationFragment3 = new ClassificationFragment3();
        // The tab flag is set before the fragment is handed to the base class.
        mClassificationFragment3.setIsTabContent(false);
        return mClassificationFragment3;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return "分类";
    }

}
