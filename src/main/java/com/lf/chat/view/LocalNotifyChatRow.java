/*
 * Shows a local notice as a single line of text taken from the "msg" key of the JSON content. Rows
 * are recycled through the ViewHolder kept in the tag, and taps do nothing.
 */
package com.lf.chat.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.tools.comm.MsgBean;

import org.json.JSONObject;

public class LocalNotifyChatRow {
	public class ViewHolder {
		TextView text;
	}

	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_row_local,
					null);
			viewHolder.text = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject object = new JSONObject(bean.getContent());
			viewHolder.text.setText(object.getString("msg"));
		} catch (Exception e) {
			// Blanking the text on any failure stops a recycled row from still showing an older
			// notice.
			viewHolder.text.setText("");
		}
		return convertView;
	}

	public static boolean msgClick(Context context, MsgBean bean) {

		// No action is taken, and false is returned.
		return false;
	}

}
