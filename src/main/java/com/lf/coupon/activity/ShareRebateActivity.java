/*
 * Shows the current user's total share reward money and share count, with a tab fragment placed in
 * the content area. onCreate builds a loader for the logged-in user's id and registers a receiver
 * for that loader's action. It then requests the data with a fixed order_from value. The receiver
 * reads the loaded bean back from the same loader once a successful getShareMoneyAndNum result is
 * broadcast and fills the two text views. onDestroy removes the receiver.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.fragment.ShareRebateTabFragment;
import com.lf.coupon.logic.goods.TotalShareRewardBean;
import com.lf.coupon.logic.goods.TotalShareRewardLoader;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;

public class ShareRebateActivity extends BaseTitleActivity {

    private TextView mTotalMoney;
    private TextView mSpreadNum;
    private TotalShareRewardLoader mTotalShareRewardLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_rebate);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy in layout_content.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, new ShareRebateTabFragment()).commit();
        }
        mTotalMoney = (TextView) findViewById(R.id.activity_sharereward_totalmoney);
        mSpreadNum = (TextView) findViewById(R.id.activity_sharereward_spreadnum);

        mTotalShareRewardLoader = new TotalShareRewardLoader(this, UserManager.getInstance(ShareRebateActivity.this).getUser().getUser_id());
        IntentFilter filter = new IntentFilter(mTotalShareRewardLoader.getAction());
        // The receiver is registered before loadResource is called so that it is already listening
        // for the result broadcast of this request.
        registerReceiver(mBroadcastReceiver, filter);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("order_from", "分享有赏");
        mTotalShareRewardLoader.loadResource(map);

    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(mTotalShareRewardLoader.getAction())) {
                // Only a broadcast flagged successful and tagged with the getShareMoneyAndNum
                // method updates the views; any other result on this action leaves them unchanged.
                if (intent.getBooleanExtra("baseloader_status", false)
                        && intent.getStringExtra("method").equals("getShareMoneyAndNum")) {
                    TotalShareRewardBean totalShareRewardBean = (TotalShareRewardBean) mTotalShareRewardLoader.get();
                    String tuijianStr = getString(R.string.activity_sharereward_sharesuccess);
                    // The count is substituted into the format pattern held by the string
                    // resource.
                    mSpreadNum.setText(String.format(tuijianStr, totalShareRewardBean.getNum()));
                    mTotalMoney.setText(totalShareRewardBean.getShare_money() + "");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Nulling the field after unregistering means a repeated onDestroy call skips a second
        // unregister.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }

}
