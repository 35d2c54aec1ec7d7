/*
 * Shows one image URL as a single list row of type TYPE_IMAGE. getDatas wraps the URL given to the
 * constructor in a one-element list, and getViewHolder inflates a layout whose MyViewHolder draws
 * it. When the row is bound, the holder works out a height for a width of the screen width times
 * the span, divided by 60. Glide then loads the URL at full screen width and that height.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;

import java.util.ArrayList;

public class ImageModule extends RVModule<String>{
	
	static public int tranY = -1;

	String mUrl;


	/**
	 * Read once in the constructor as the first element of the display size, which is the width,
	 * and reused for every bind.
	 */
	int mScreenWidth;
	
	public ImageModule(String url){
		mUrl = url;
	    mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
	}
	
	@Override
	public int getItemType(String t) {
	    return RVItemType.TYPE_IMAGE;
	}
	
	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context,int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_home_header_entry_item, parent,false);
		RVBaseViewHolder holder = new MyViewHolder(v);
		return holder;
	}

	@Override
	public int getSpan() {
		return super.getSpan();
	}

	/**
	 * The result always holds exactly the constructor URL, so this module gives the list one row.
	 */
	@Override
	public ArrayList<String> getDatas() {
		int span = getSpan();
		int retio = 60/span;
		ArrayList<String> list = new ArrayList<String>();
		list.add(mUrl);
		return list;
	}

	public class MyViewHolder extends RVBaseViewHolder{
		
		ImageView mImageView;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			mImageView = (ImageView) itemView.findViewById(R.id.common_image);
		}		

		@Override
		public void onBindViewHolder(final String t) {
			// The width passed is the screen width scaled by span out of 60. For example, on a
			// 1080 px screen a span of 30 passes 540 and a span of 60 passes 1080.
			int height = Utils.refreshImageWithUrl(mImageView, t, mScreenWidth*getSpan()/60);
			// The override uses the full screen width, not the scaled width, together with the
			// height just returned.
			Glide.with(mImageView.getContext()).load(t).override(mScreenWidth, height).into(mImageView);
		}

	}

	
	@Override
	public void onItemClick(View v, String t) {
		
	}


}
