/*
 * Shows a rebate record as a chat row. The row's title and description line are chosen from the
 * record's order status, its is_true value and its msg_id, and the row also shows the first
 * purchased item's image and name. When a rebate counts as paid, the row shows the rebate amount
 * instead of a description. No click listener is set, and msgClick does nothing.
 */
package com.lf.chat.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tools.comm.MsgBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebateChatRow {
	public class ViewHolder {
		TextView titleTV;
		ImageView iconImage;
		TextView nameTv;
		TextView detailTv;
		TextView desNameTv;

	}

	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_row_rebate,
					null);
			viewHolder.titleTV = (TextView) convertView.findViewById(R.id.msg_title);
			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.desNameTv = (TextView) convertView.findViewById(R.id.txt_des_name);
			viewHolder.detailTv = (TextView) convertView.findViewById(R.id.txt_des);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject object = new JSONObject(bean.getContent());
			RebateRecord record = new RebateRecord(object);
			String desStr = "";
			// The title stays "返利失败" unless the paid branch below replaces it with "返利收益已到账".
			String title = "返利失败";
			boolean isDetail = false;
			// Statuses 2 and 7 follow the same rule: is_true 2 gives the no-order text, 0 gives
			// the order text, and any other value gives the waiting-for-rebate text.
			if (record.getOrder_status() == 2) {
				if (record.getIs_true() == 2) {
					desStr = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
				} else if (record.getIs_true() == 0) {
					desStr = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
				} else {
					desStr = context.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
				}
				isDetail = false;
			} else if (record.getOrder_status() == 6) {
				// With status 6 and a non-empty msg_id, is_true 2 or 0 still shows the comparison
				// text. Only other is_true values mark the rebate as paid.
				if (record.getMsg_id() != null && record.getMsg_id().length() > 0) {
					if (record.getIs_true() == 2) {
						desStr = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
						isDetail = false;
					} else if (record.getIs_true() == 0) {
						desStr = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
						isDetail = false;
					} else {
						desStr = context.getString(R.string.fragment_rebate_tab_rebatedone);
						isDetail = true;
						title = "返利收益已到账";
					}
				} else {
					// Status 6 with a null or empty msg_id is treated as paid, whatever is_true
					// holds.
					desStr = context.getString(R.string.fragment_rebate_tab_rebatedone);
					isDetail = true;
					title = "返利收益已到账";
				}
			} else if (record.getOrder_status() == 7) {
				if (record.getIs_true() == 2) {
					desStr = context.getString(R.string.fragment_rebate_tab_child_compare_noorder_text);
				} else if (record.getIs_true() == 0) {
					desStr = context.getString(R.string.fragment_rebate_tab_child_compare_order_text);
				} else {
					desStr = context.getString(R.string.fragment_rebate_tab_child_waitrebate_text);
				}
				isDetail = false;
			} else if (record.getOrder_status() == 4 || record.getOrder_status() == 8) {
				isDetail = false;
				desStr = context.getString(R.string.layout_rebate_canceldes);
			}
			viewHolder.titleTV.setText(title);
			// auction_infos holds a JSON array encoded as a string, so it is parsed a second time.
			// Only element 0 is used, and an empty array throws, which is caught below.
			String infos = object.getString("auction_infos");
			JSONArray array = new JSONArray(infos);

			JSONObject goodObject = array.getJSONObject(0);
			// The image URL is icon_url with auction_pict_url appended directly, so a base ending
			// in "/" and a path "a.jpg" join into one URL.
			Glide.with(context).load(Uri.parse(object.getString("icon_url") + goodObject.getString("auction_pict_url"))).into(viewHolder.iconImage);
			viewHolder.nameTv.setText(goodObject.getString("auction_title"));
			// The paid case shows a fixed label with the amount, so "12.5" is shown as "12.5元".
			// The other cases show desStr and hide the amount view.
			if (isDetail) {
				viewHolder.desNameTv.setText("返利金额");
				viewHolder.detailTv.setVisibility(View.VISIBLE);
				viewHolder.detailTv.setText(object.getString("rebate_money") + "元");
			} else {
				viewHolder.desNameTv.setText(desStr);
				viewHolder.detailTv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public static boolean msgClick(Context context, MsgBean bean) {

		return false;
	}

}
