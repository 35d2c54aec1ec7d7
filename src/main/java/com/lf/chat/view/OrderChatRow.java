/*
 * Shows an order message as a chat row with an order number and an optional title. A tap from any
 * sender other than the logged-in user opens RebateActivity, passing the order type and status as
 * integer extras. msgClick decides this by comparing the message's sender id with UserManager's
 * current user id.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.activity.RebateActivity;
import com.lf.tools.comm.MsgBean;
import com.my.m.user.UserManager;

import org.json.JSONObject;

public class OrderChatRow {

	public class ViewHolder {

		TextView numTv;
		TextView nameTv;
	}

	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_row_order, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.numTv = (TextView) convertView.findViewById(R.id.tv_order_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject object = new JSONObject(bean.getContent());
			// order_num is required; without it getString throws, and the row is not updated or
			// made clickable.
			String order_num = object.getString("order_num");
			if (object.has("need_hide")) {
				String need_hide = object.getString("need_hide");
				if (need_hide.equals("false")) {

				}
			}
			viewHolder.numTv.setText(order_num);
			// The title is shown only when the key exists; an existing but empty title still makes
			// the view visible.
			if (object.has("title")) {
				viewHolder.nameTv.setVisibility(View.VISIBLE);
				viewHolder.nameTv.setText(object.getString("title"));
			} else {
				viewHolder.nameTv.setVisibility(View.GONE);
			}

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

	public static boolean msgClick(Context context, MsgBean bean) {
		try {
			JSONObject object = new JSONObject(bean.getContent());
			// Messages with no sender id, or sent by the current user, open nothing.
			if (TextUtils.isEmpty(bean.getSendId()))
				return false;
			else {
				// A null current user makes this line throw, and the exception is caught and
				// printed below.
				if (TextUtils.equals(bean.getSendId(), UserManager.getInstance().getUser().getUser_id())) {
					return false;
				} else {
					Intent intent = new Intent(context, RebateActivity.class);
					if (!(context instanceof Activity)) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					// order_type and order_status are stored as strings, so "3" becomes 3. A
					// non-numeric value throws NumberFormatException, and no activity is started.
					int order_type = Integer.parseInt(object.getString("order_type"));
					int orderstatue = Integer.parseInt(object.getString("order_status"));
					intent.putExtra("selected_page", order_type);
					intent.putExtra("selected_statue", orderstatue);

					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false on every path, including after a successful launch.
		return false;
	}

}
