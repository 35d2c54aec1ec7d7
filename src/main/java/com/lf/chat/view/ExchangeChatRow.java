/*
 * Shows an exchange-order message as a chat row with a status title, a product image, a product
 * name, an order time and a failure reason. The JSON content is wrapped in an ExchangeDetailBean
 * for these values. A tap always opens ExchangeHistoryActivity, whatever the message holds.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.ExchangeHistoryActivity;
import com.lf.exchange.bean.ExchangeDetailBean;
import com.lf.tools.comm.MsgBean;

import org.json.JSONObject;

public class ExchangeChatRow {
	public class ViewHolder {
		private TextView titleTV;
		private ImageView iconImage;
		private TextView nameTv;
		private TextView detailTv;
		private TextView desTv;
	}

	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		// Inflating happens only for a fresh row; recycled rows reuse the ViewHolder stored in the
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_row_exchange,
					null);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.msg_title);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.detailTv = (TextView) convertView.findViewById(R.id.txt_detail);
			viewHolder.desTv = (TextView) convertView.findViewById(R.id.txt_des);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject object = new JSONObject(bean.getContent());
			// Any parse or lookup exception is printed, and the row keeps whatever its views
			// showed before.
			ExchangeDetailBean detailBean = new ExchangeDetailBean(object);
			String title = detailBean.getStatus();
			viewHolder.titleTV.setText(title);
			Glide.with(context).load(Uri.parse(detailBean.getImgUrl())).into(
					viewHolder.iconImage);
			viewHolder.nameTv.setText(detailBean.getProductFormat());
			String day = detailBean.getOrderTime();
			// A trailing ".0" is cut off, so a time ending "12:30:00.0" is shown as ending
			// "12:30:00". Values without that suffix are shown unchanged.
			if (day.endsWith(".0")) {
				day = day.substring(0, day.length() - 2);
			}
			viewHolder.detailTv.setText(day);
			viewHolder.desTv.setText(detailBean.getFailReason());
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
	 * The bean is ignored; a non-Activity context gets FLAG_ACTIVITY_NEW_TASK so the launch can
	 * start a task. The method always returns false.
	 */
	public static boolean msgClick(Context context, MsgBean bean) {
		Intent intent = new Intent(context, ExchangeHistoryActivity.class);
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

}
