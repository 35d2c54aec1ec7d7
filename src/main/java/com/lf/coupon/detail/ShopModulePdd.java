/*
 * Builds a shop card with only the image_pdd_name_platform badge and the shop name, with tv_goto
 * and the score rows hidden.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

public class ShopModulePdd extends RVNoDataModule {

	private String mShopName;
	private String mShopId;
	private Context mContext;

	public ShopModulePdd(int layoutId, String shopName, String shopId) {
		super(layoutId);
		mShopName = shopName;
		mShopId = shopId;
	}

	@Override
	public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {

		View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
		// Stored because the badge drawable is loaded through mContext just below.
		this.mContext = context;

		ImageView imageView = (ImageView) view.findViewById(R.id.name_platform);
		TextView name = (TextView) view.findViewById(R.id.tv_shop_name);
		view.findViewById(R.id.tv_goto).setVisibility(View.GONE);
		// An empty listener, so taps on the shop row do nothing.
		view.findViewById(R.id.layout_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Score rows stay hidden whatever the data.
		view.findViewById(R.id.layout_des_name).setVisibility(View.GONE);

		// 名字前面的标志
		imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_pdd_name_platform));
		// shop_name
		name.setText(mShopName);

		return new MyRVBaseViewHolder(view);
	}

}
