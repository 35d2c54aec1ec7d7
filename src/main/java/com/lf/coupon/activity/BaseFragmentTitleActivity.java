package com.lf.coupon.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.my.ui.BaseTitleActivity;

/**
 * Hosts one fragment under a title bar; subclasses provide the fragment and the title text.
 */
public abstract class BaseFragmentTitleActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_fragment_title);
        getSupportActionBar().setTitle(getTitleText());
        // getContentFragment is called once per onCreate, and its result replaces whatever is in
        // layout_content, so a fragment restored on recreation is not left underneath.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, getContentFragment()).commit();
    }

    public abstract Fragment getContentFragment();

    public abstract String getTitleText();
}
