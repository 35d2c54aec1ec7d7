/*
 * Picks which web page to show by first checking whether the user has any rebate records. Each
 * onResume that does not open the login dialog starts a RebateRecordFenYeLoader load for the
 * current user and shows a wait dialog. The receiver registered in onCreate catches the loader's
 * broadcast, reads the result for mRebateParam and opens TaobaoWebActivity with the passed url and
 * a status flag. Either outcome, or dismissing the wait dialog, finishes this activity.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.util.List;

public class FreeBuyActivity extends BaseActivity {
    private String mDialog_freeBuyLogin = "mDialog_freeBuyLogin";
    private LoadParam mRebateParam;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RebateRecordFenYeLoader.getInstance(FreeBuyActivity.this).getAction())) {
                // A false baseloader_status cancels the dialog and closes the screen without
                // opening any page.
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    List list = RebateRecordFenYeLoader
                            .getInstance(FreeBuyActivity.this).get(mRebateParam);
                    Intent intent2 = new Intent();
                    intent2.setClass(FreeBuyActivity.this, TaobaoWebActivity.class);
                    if (getIntent().getStringExtra("title") != null) {
                        intent2.putExtra("title", getIntent().getStringExtra("title"));
                    }
                    // An empty record list appends status=true, otherwise status=false; for
                    // example, url "u" with two records becomes "u?status=false".
                    if (list.size() == 0) {
                        intent2.putExtra("url", getIntent().getStringExtra("url") + "?status=true");
                        startActivity(intent2);
                    } else {
                        intent2.putExtra("url", getIntent().getStringExtra("url") + "?status=false");
                        startActivity(intent2);
                    }
                    finish();
                } else {
                    Toast.makeText(FreeBuyActivity.this, "", Toast.LENGTH_SHORT).show();
                    WaitDialog.cancel(FreeBuyActivity.this);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_title);
        ActionBar actionBar = getSupportActionBar();
        if (getIntent().getStringExtra("title") != null) {
            actionBar.setTitle(getIntent().getStringExtra("title"));
        }
        IntentFilter filter = new IntentFilter(RebateRecordFenYeLoader.getInstance(FreeBuyActivity.this)
                .getAction());
        registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The load starts only when showLoginDialog returns false, and onResume runs again on each
        // return to the screen.
        if (!CouponManager.showLoginDialog(FreeBuyActivity.this, true)) {
            loadRebate();
        }
    }

    private void loadRebate() {
        // mRebateParam is replaced on each load, and the receiver fetches results with whichever
        // instance is current.
        mRebateParam = new LoadParam();
        mRebateParam.addParams("user_id", UserManager.getInstance().getUser().getUser_id());
        RebateRecordFenYeLoader.getInstance(FreeBuyActivity.this).loadResource(mRebateParam);
        WaitDialog.show(FreeBuyActivity.this, getString(R.string.fragment_myaccount_wait), true);
        // Any dismissal of the wait dialog, including one by the user, finishes the activity.
        WaitDialog.getDialog(FreeBuyActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FreeBuyActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Nulling mReceiver after unregistering means a later pass through this check skips
            // the unregister call.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
