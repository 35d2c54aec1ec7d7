/*
 * Hosts the income list screen: once the login check in onResume passes, it attaches an
 * IncomeListFragment and gives it load parameters built from the current user's id and an optional
 * "type" extra, using an optional "title" extra as the screen title.
 */
package com.my.ui.m;

import android.os.Bundle;
import android.text.TextUtils;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

public class IncomeListActivity extends BaseTitleActivity {

    /**
     * Set on the first successful initData call so later resumes never attach a second fragment or
     * rebuild the parameters.
     */
    private boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_activity_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so setup can still happen on a later resume once
        // showLoginDialog returns false.
        if (!CouponManager.showLoginDialog(this, true)) {
            initData();
        }
    }

    private void initData() {
        if (isInit) return;
        isInit = true;
        IncomeListFragment fragment = new IncomeListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        LoadParam loadParam = new LoadParam();
        // user_id is always sent; "type" is added only when the extra is non-empty.
        loadParam.addParams("user_id", UserManager.getInstance(this).getUser().getUser_id());
        String type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type)) {
            loadParam.addParams("type", type);
        }

        // commit() is asynchronous, so this still runs before the fragment's onViewCreated reads
        // the "type" parameter.
        fragment.setLoadParam(loadParam);
    }
}
