/*
 * Lists recommended goods as image tiles: getDatas hands the recycler the constructor's list, each
 * MyViewHolder fills a tile from one RecommendBean, and a tap opens CouponDetailActivity for that
 * goods id.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.RecommendBean;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;

public class RecommendImageModule extends RVModule<RecommendBean> {
	
	
	/**
	 * Returned as is by getDatas, so later changes to the caller's list change what the recycler
	 * sees.
	 */
	private ArrayList<RecommendBean> mBeanList;
	private Context mContext;
	
	
	public RecommendImageModule(Context context,ArrayList<RecommendBean> beans) {
		mBeanList =beans;
		mContext = context;
	}
	
	@Override
	public void onItemClick(View view, RecommendBean data) {
		// The goods_id extra is the number id turned into a string; the intent is started with the
		// module's context, not the holder's.
		Intent intent = new Intent(mContext, CouponDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", "" + data.getNumIid());
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	@Override
	public ArrayList<RecommendBean> getDatas() {
		return mBeanList;
	}

	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent,
			final Context context, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_item_recomm_image, parent, false);
		return new MyViewHolder(context, view);
	}
	
	
	@Override
	public int getSpan() {
		// The same span value of 30 is returned for every tile, whatever the item.
		return 30;
	}

	public class MyViewHolder extends RVBaseViewHolder {
		
		private View mView;
		private Context mContext;
		
		public MyViewHolder(Context context, View itemView) {
			super(itemView);
			mView = itemView;
			mContext = context;
		}

		@Override
		public void onBindViewHolder(RecommendBean goods) {

			// The first small image is preferred; a null or empty list falls back to the main
			// picture URL.
			if (goods.getSmallImages() != null && goods.getSmallImages().size() != 0) {
				Glide.with(mContext).load(goods.getSmallImages().get(0)).into((ImageView) mView.findViewById(R.id.image_recomm));
			} else {
				Glide.with(mContext).load(goods.getPictUrl()).into((ImageView) mView.findViewById(R.id.image_recomm));
			}

			((TextView) mView.findViewById(R.id.text_recomm_name)).setText(goods.getTitle());

			((TextView) mView.findViewById(R.id.text_price)).setText(goods.getZkFinalPrice());
		}
	}
}
