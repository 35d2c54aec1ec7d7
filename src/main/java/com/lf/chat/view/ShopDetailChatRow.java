/*
 * Binds a chat-list row that shows one coupon, and opens that coupon by deep link when tapped.
 * getview inflates the row once and caches its four text views in a ViewHolder stored as the
 * view's tag. It then fills those views from the JSON in the message content. The static msgClick
 * builds and launches the intent for a tap on such a row.
 */
package com.lf.chat.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tools.comm.MsgBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ShopDetailChatRow {
	public ShopDetailChatRow(){
	}
	/**
	 * Expects the bean content to be a JSON object whose "data" object carries goods_name,
	 * cut_money, rebate_money, start_time and end_time; convertView is either null or a row this
	 * method returned earlier.
	 */
	public View getview(final Context context,final MsgBean bean,View convertView){
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.chat_row_shop_detail, null);
			viewHolder.shopDetail=(TextView)convertView.findViewById(App.id("tv_name_quan"));
			viewHolder.mCouponPriceText=(TextView) convertView.findViewById(App.id("layout_taobaohtml_coupon_money"));
			viewHolder.mCouponrebate=(TextView) convertView.findViewById(App.id("layout_taobaohtml_coupon_rebate"));
			viewHolder.mCouponTime=(TextView) convertView.findViewById(App.id("layout_taobaohtml_coupon_useduration"));
			convertView.setTag(viewHolder);
		}else{
			// A recycled row must have been inflated by this method, otherwise the tag cast fails.
			viewHolder=(ViewHolder)convertView.getTag();
		}
		JSONObject obj;
		try {
			obj = new JSONObject(bean.getContent());
			// Both get and the cast throw if "data" is missing or not an object, which jumps to
			// the catch before any text is set.
			JSONObject json=(JSONObject) obj.get("data");
			/* 设置优惠券名字 */
			viewHolder.shopDetail.setText(json.getString("goods_name"));
			/* 设置优惠券价格 */
			viewHolder.mCouponPriceText.setText(json.getString("cut_money"));
			/* 设置返利价格 */
			viewHolder.mCouponrebate.setText(App
					.string("layout_taobaohtml_coupon_rebate").replace("x", json.getString("rebate_money")));
			 // Both timestamps are parsed with this pattern and shown day-only in yyyy.MM.dd form,
			 // joined by a hyphen.
			 String strPattern = "yyyy-MM-ddHH:mm:ss.0";  
		     String strPat = "yyyy.MM.dd";  
		     SimpleDateFormat sdf = new SimpleDateFormat(strPattern);  
		     SimpleDateFormat sd = new SimpleDateFormat(strPat);  
		     // A parse failure here leaves the name, price and rebate already set but the period
		     // text unchanged, which on a recycled row is the previous coupon's period.
		     Date begin = sdf.parse(json.getString("start_time"));  
		     Date end = sdf.parse(json.getString("end_time"));  
		     viewHolder.mCouponTime.setText("使用期限: "+sd.format(begin) + "-" + sd.format(end));
		}  catch (Exception e) {
			// Any failure is only logged, so the row is still returned, possibly partly filled.
			e.printStackTrace();
		}
		

		return convertView;
	}
	public class ViewHolder{
		private TextView shopDetail;
		private TextView mCouponPriceText;
		private TextView mCouponrebate;
		private TextView mCouponTime;
	}
	/**
	 * 点击事件
	 */
	public static boolean msgClick(Context context, final MsgBean bean) {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("androidcoupon://"+bean.getContent()));
		context.startActivity(intent);
		// Returns false on every call; startActivity throws if no activity handles the URI.
		return false;
	}
}
