/*
 * Binds a chat-list row for a team-up notice and opens TuanActivity when the row is tapped.
 * getview inflates the row once and keeps its two text views in a ViewHolder on the view's tag. It
 * fills them from the JSON message content and attaches a click listener that calls msgClick with
 * the same context.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.activity.TuanActivity;
import com.lf.tools.comm.MsgBean;

import org.json.JSONObject;

public class TeamUpChatRow {

	public TeamUpChatRow(){
	}
	/**
	 * Content must be a JSON object with a "msg" string; "title" is optional and decides whether
	 * the name line shows.
	 */
	public View getview(final Context context,final MsgBean bean,View convertView){
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.chat_row_team_up, null);
			viewHolder.nameTv=(TextView) convertView.findViewById(R.id.shop_name);
			viewHolder.numTv=(TextView) convertView.findViewById(R.id.tv_order_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		JSONObject obj;
		try {
			obj = new JSONObject(bean.getContent());
			// A missing "msg" throws before the listener is set, so a recycled row keeps its
			// earlier title state and listener.
			String msgString=obj.getString("msg");
			viewHolder.numTv.setText(msgString);
			
			if(obj.has("title")){
				viewHolder.nameTv.setText(obj.getString("title"));
				viewHolder.nameTv.setVisibility(View.VISIBLE);
			}else {
				// Visibility is set in both branches because views are reused; GONE collapses the
				// line instead of leaving a blank gap.
				viewHolder.nameTv.setVisibility(View.GONE);
			}
			// A new listener replaces the old one on each bind, so the captured bean matches the
			// current row.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					msgClick(context,bean);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		return convertView;
	}
	/**
	 * 点击事件
	 */
	public static boolean msgClick(Context context, MsgBean bean) {
		Log.i("ccc", "context  "+context);

		Intent intent = new Intent(context,TuanActivity.class);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
		// startActivity throws.
		if(!(context instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return false;
	}

	public class ViewHolder{
		TextView numTv;
		TextView nameTv;
	}
}
