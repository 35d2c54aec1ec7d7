/*
 * Shows an income-record message as a chat row with a signed amount, an order number, a creation
 * time and an info line. Gson maps the message content onto an IncomeDetailBean. A tap opens
 * IncomeListActivity.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lf.coupon.R;
import com.lf.coupon.logic.money.IncomeDetailBean;
import com.lf.tools.comm.MsgBean;
import com.lf.view.tools.TimeText;
import com.my.ui.m.IncomeListActivity;

public class IncomeChatRow {

	public class ViewHolder {
		TextView moneyTv;
		TextView order_numTv;
		TimeText textTv;
		TextView infoTv;
	}

	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		// A fresh row inflates the layout and caches its four views in the tag; a recycled row
		// reads them back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.zc_item_income, null);			
			viewHolder.moneyTv = (TextView)convertView.findViewById(R.id.money);
			viewHolder.order_numTv = (TextView)convertView.findViewById(R.id.order_num);
			viewHolder.textTv = (TimeText)convertView.findViewById(R.id.create_time);
			viewHolder.infoTv = (TextView)convertView.findViewById(R.id.info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// Malformed JSON makes Gson throw, and the exception is only printed, leaving the
			// recycled row's old values in place.
			IncomeDetailBean incomeDetailBean = new Gson().fromJson(bean.getContent(), IncomeDetailBean.class);
			String money = "";
			// The sign is written before the currency mark, so 12 becomes "+ ¥12" and -5 becomes
			// "- ¥5". Zero takes the plus branch.
			if(incomeDetailBean.getMoney() >= 0) {
				money = "+ ¥" + incomeDetailBean.getMoney();
			} else {
				money = "- ¥" + (-incomeDetailBean.getMoney());
			}
			viewHolder.moneyTv.setText(money);
			viewHolder.textTv.show(incomeDetailBean.getCreate_time());
			viewHolder.infoTv.setText(incomeDetailBean.getInfo());
			String order_num = incomeDetailBean.getOrder_num();
			viewHolder.order_numTv.setText(order_num);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgClick(context, bean);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Ignores the message and always returns false, adding FLAG_ACTIVITY_NEW_TASK when the context
	 * is not an Activity.
	 */
	public static boolean msgClick(Context context, MsgBean bean) {
		Intent intent = new Intent(context, IncomeListActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

}
