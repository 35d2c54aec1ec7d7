/*
 * A demo screen. On creation it writes two sample goods entries into the browse history through
 * the HistoryManager singleton and then refreshes that history. When destroyed, it asks the same
 * manager to check for entries to delete. Clicks on the income and income-detail views start loads
 * through the matching singleton loaders. A broadcast receiver chooses its action by the intent:
 * it reads income data or logs the detail load's result.
 */
package com.example.coupon_logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.HistoryManager;
import com.lf.coupon.logic.money.IncomeDetailLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;

public class MainActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);
		
		GoodsBean detail = new GoodsBean();
		detail.setId("1");
		detail.setGoods_name("ceshi1");
		
		GoodsBean detail2 = new GoodsBean();
		detail2.setId("2");
		detail2.setGoods_name("ceshi2");
		
		// Both saves go through the same singleton, so the two entries are stored in this order
		// before the refresh call that follows.
		HistoryManager.getInstance(this).saveBrowseCouponHistory(detail);
		HistoryManager.getInstance(this).saveBrowseCouponHistory(detail2);
		
		//更新数据
		HistoryManager.getInstance(this).initBrowseCouponHistory(); 
		
	}
	
	@Override
	public void onClick(View v) {
		// Matches by view identity against findViewById, so a click on any other view does
		// nothing.
		if(v == findViewById(R.id.income)){
			IncomeLoader.getInstance(mContext).loadResource();
		}else if(v == findViewById(R.id.income_detail)){
			IncomeDetailLoader.getInstance(mContext).loadResource();
		}
	}
	
	IncomeDetailLoader loader;
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are tested in a fixed order, and an intent that matches none of them is
			// ignored.
			if(intent.getAction().equals(IncomeLoader.getInstance(mContext).getAction())){
				intent.getStringExtra("user_id");
				IncomeSnapshot data = (IncomeSnapshot)IncomeLoader.getInstance(mContext).get();
			}else if(intent.getAction().equals("com.lf.income.refresh")){
				IncomeLoader.getInstance(mContext).getMemorySnapshot();
			} else if(intent.getAction().equals(loader.getAction())){
				// The detail loader reports success in the baseloader_status extra, which defaults
				// to false when absent. On failure, its message extra is logged.
				boolean success = intent.getBooleanExtra("baseloader_status", false);
				if (success) {
					Log.i("ccc", "获取到了收益明细");
				} else {
					Log.i("ccc", "收益明细  " + intent.getStringExtra("message"));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs the history manager's deletion check each time the activity is destroyed.
		HistoryManager.getInstance(this).checkNeedDelBrowseCouponHistory();
	}
	
}
