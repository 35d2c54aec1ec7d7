/*
 * Builds a plain shop card that holds only a badge and the shop name. getViewHolder inflates
 * mLayoutId, hides tv_goto and the score rows, and gives the shop row a listener that does
 * nothing. shopConvert carries the same link-loading flow as ShopModule and reads the mContext
 * that getViewHolder stores.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.ShopConvertCallBackLoader;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.my.m.user.UserManager;

import java.util.HashMap;

public class ShopModuleJD extends RVNoDataModule {

	private String mShopName;
	private String mShopId;
	private Context mContext;

	public ShopModuleJD(int layoutId, String shopName, String shopId) {
		super(layoutId);
		mShopName = shopName;
		mShopId = shopId;
	}

	@Override
	public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {

		View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
		this.mContext = context;

		ImageView imageView = (ImageView) view.findViewById(R.id.name_platform);
		TextView name = (TextView) view.findViewById(R.id.tv_shop_name);
		view.findViewById(R.id.tv_goto).setVisibility(View.GONE);
		// An empty listener, so taps on the shop row have no effect.
		view.findViewById(R.id.layout_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Score rows are always hidden for this card.
		view.findViewById(R.id.layout_des_name).setVisibility(View.GONE);

		// 名字前面的标志
		imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_jd_name_platform));
		// shop_name
		name.setText(mShopName);

		return new MyRVBaseViewHolder(view);
	}

	/**
	 * Relies on getViewHolder having set mContext, and on mContext being an Activity for the cast
	 * on success; shopName must be non-null, and names under 4 characters get the suffix appended.
	 */
	private void shopConvert(String sellerId, final String shopName) {
		String shopName2 = shopName;
		if (shopName.length() < 4) {
			shopName2 = shopName + "的小店";
		}

		ShopConvertCallBackLoader loader = new ShopConvertCallBackLoader(mContext, new BaseCallBackLoader.LoaderListener() {
			@Override
			public void onloadOver(boolean success, String msg, HashMap<String, String> params,
					BaseCallBackLoader baseloader) {
				if (success) {
					String url = ((ShopConvertCallBackLoader) baseloader).getShopLinks();
					CouponManager.openTBNativeDetail((Activity) mContext, url, null);
				}
			}
		});

		HashMap<String, String> params = new HashMap<>();
		params.put("sellerId", sellerId);
		params.put("shopName", shopName2);
		// The current user's relation id and the android_shop position value are sent along with
		// the seller id and name.
		params.put("relationId", UserManager.getInstance().getUser().getRelation_id());
		params.put(mContext.getString(R.string.position_name), "android_shop");
		loader.loadWithParams(params);

	}


}
