/*
 * A title row that carries no data and is built from a layout resource given at construction. That
 * layout ID also serves as the row's item type. When the holder is created, the title text is
 * chosen from the "like_switch" flag in the "app_info" preferences, which defaults to true,
 * choosing between two string resources.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.view.tools.RVNoDataModule;

public class RecommendTitleModule extends RVNoDataModule{

	public RecommendTitleModule(int layoutId) {
		super(layoutId);
	}

	@Override
	public int getItemType(Object t) {
		// Returning the layout ID means that modules built with different layouts get different
		// view types.
		return mLayoutId;
	}
	
	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context,int viewType) {
		View v = LayoutInflater.from(context).inflate(mLayoutId, parent,false);
		TextView textView = (TextView) v.findViewById(R.id.recommed_text);
         // like_switch 决定推荐标题文字
        if (textView!=null){
            // The preference is read when the holder is created, not when it is bound, so a
            // changed switch only affects holders created afterwards.
            SharedPreferences sp = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
            Boolean like_switch = sp.getBoolean("like_switch",true);
            if (like_switch){
                textView.setText(context.getString(R.string.fragment_home_header_recommend));
            }else{
                textView.setText(context.getString(R.string.fragment_home_header_recommend2));
            }
        }

		RVBaseViewHolder holder = new MyRVBaseViewHolder(v);
		return holder;
	}

}
