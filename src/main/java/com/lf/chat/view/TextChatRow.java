/*
 * Renders a fixed chat row announcing found coupons, with its last four characters colored, and
 * opens the coupon list by deep link on tap. getview reuses an inflated row through its tagged
 * ViewHolder; the bean's content is used only by msgClick.
 */
package com.lf.chat.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.tools.comm.MsgBean;

public class TextChatRow {
	public TextChatRow() {

	}

	public View getview(Context context,MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_row_text, null);
			viewHolder.text = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String msgString="已经帮你找到以下优惠券 点击查看";  
		 SpannableString ss = new SpannableString(msgString);
		 // span_end is really the start of the colored words: the prefix is 11 characters plus a
		 // space, so it is 12, and the span runs from 12 to 16, the end of the 16-character
		 // string.
		 int span_end=msgString.indexOf("点击查看");
		 ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.module_1_text_6)), span_end, span_end+4, 33);
		 viewHolder.text.setText(ss,TextView.BufferType.SPANNABLE);

		return convertView;
	}

	public class ViewHolder {
		TextView text;
	}

	/**
	 * 点击事件
	 */
	public static boolean msgClick(Context context, final MsgBean bean) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The content is appended unencoded after the scheme.
		intent.setData(Uri.parse("androidcouponlist://" + bean.getContent()));
		context.startActivity(intent);
		return false;
	}

}
