/*
 * Builds a single card for a GoodsBean on an older layout, choosing which blocks are visible from
 * two facts: whether cut_money is positive, and whether there is exactly one result. A tap on the
 * card opens the detail screen for one result, or the goods list for several, with query values
 * taken from the load parameters. It then notifies the click listener. The listener is read when
 * the card is tapped, while mTKL is read when the card is built.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;

import java.net.URLDecoder;

public class FindResultCouponView_old {

	private CouponClickListener mCouponClickListener;
	private String mTKL;
	private Context mContext;

	public FindResultCouponView_old(Context c) {
		mContext = c;
	}

	public View getView(final Object object, final int resultCount, final LoadParam mCouponLp) {
		View mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result_old, null);
		// The cast has no type check, so object must be a GoodsBean. object, resultCount and
		// mCouponLp are final because the click listener below reads them when the card is tapped.
		GoodsBean goodsbean = (GoodsBean) object;
		String goods_image = goodsbean.getGoods_image();
		String goods_name = goodsbean.getGoods_name();
		int cutflag = 1;// 0 优惠券 1抢返券
		if (goodsbean.getCut_money() > 0) {
			cutflag = 0;
		}

		ImageView imageview = (ImageView) mCouponView.findViewById(R.id.dialog_clipboard_search_image);
		Glide.with(mContext).load(goods_image).into(imageview);

		((TextView) mCouponView.findViewById(App.id("dialog_clipboard_search_name"))).setText(goods_name);

		String goodsarray = mContext.getResources().getString(R.string.dialog_clipboard_search_resultcount);

		TextView tv_search_resultcount = (TextView) mCouponView
				.findViewById(App.id("dialog_clipboard_search_resultcount"));
		String resultrebate = "";
		// There are four cases. No coupon with one result shows the rebate text. No coupon with
		// several results shows the count line. Coupon with one result shows the coupon price and
		// the rebate. Coupon with several results shows the count line with the coupon label.
		if (cutflag != 0) {
			if (resultCount == 1) {
				String rebate = "" + goodsbean.getRebate_money();

				tv_search_resultcount.setVisibility(View.GONE);
				mCouponView.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);

				mCouponView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)
						.setVisibility(View.VISIBLE);
				TextView tv_conpourebate = (TextView) mCouponView
						.findViewById(R.id.layout_search_recommend_listitem_conpourebate);
				tv_conpourebate
						.setText(App.string("activity_goods_listitem_couponrebate").replace("x", rebate));
			} else {
				resultrebate = App.string("dialog_clipboard_search_resultrebate");
				// goodsarray is a String.format pattern that takes the count and then the label,
				// so its placeholders must accept an int and a string in that order.
				resultrebate = String.format(goodsarray, resultCount, resultrebate);
				tv_search_resultcount.setVisibility(View.VISIBLE);
				mCouponView.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
				mCouponView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)
						.setVisibility(View.GONE);
			}
			// Receives mTKL as it is at build time, so setTKl must be called before getView for
			// the value to reach it. Only the no-coupon branch makes this call.
			showAutoSearchCoupon(mCouponView, mTKL);

		} else {
			if (resultCount == 1) {
				tv_search_resultcount.setVisibility(View.GONE);
				mCouponView.findViewById(R.id.dialog_layout_price).setVisibility(View.VISIBLE);
				mCouponView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)
						.setVisibility(View.GONE);
				((TextView) mCouponView.findViewById(R.id.activity_goods_listitem_conpouprice))
						.setText(goodsbean.getCut_money() + "元券");

				String rebate = "" + goodsbean.getRebate_money();
				((TextView) mCouponView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(
						App.string("activity_goods_listitem_couponrebate").replace("x", rebate));
			} else {
				tv_search_resultcount.setVisibility(View.VISIBLE);
				mCouponView.findViewById(R.id.dialog_layout_price).setVisibility(View.GONE);
				mCouponView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)
						.setVisibility(View.GONE);

				resultrebate = App.string("dialog_clipboard_search_resultcoupon");
				resultrebate = String.format(goodsarray, resultCount, resultrebate);
			}
		}
		// In both single-result cases resultrebate is still empty, but the count view is hidden
		// there.
		tv_search_resultcount.setText(resultrebate);

		mCouponView.findViewById(App.id("layout_main")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The resultCount captured when the card was built decides the target. One result
				// opens the detail screen with the bean serialized to JSON by fastjson, and any
				// other count opens the goods list.
				if (resultCount == 1) {
					GoodsBean goodsbean = (GoodsBean) object;
					Intent intent = new Intent(mContext, CouponDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", mContext.getResources()
							.getString(R.string.layout_taobaohtml_title));
					bundle.putString("goods", JSON.toJSONString(goodsbean));
					bundle.putString("goods_id", goodsbean.getGoods_id());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, GoodsActivity.class);
					String word = mCouponLp.getParams().get("word");
					// Any exception while decoding or starting the activity is caught and ignored,
					// so no screen opens. The listener below still runs because it sits outside
					// the try.
					try {
						if (word != null && word.length() > 0) {
							intent.putExtra("word", URLDecoder.decode(word));
						}
						intent.putExtra("title", "已为您搜索到以下商品");
						String from_where = mCouponLp.getParams().get("from_where");
						if (from_where != null && from_where.length() > 0) {
							intent.putExtra("fromwhere", URLDecoder.decode(from_where));
						}

						String search_tkl = mCouponLp.getParams().get("search_tkl");
						if (search_tkl != null && search_tkl.length() > 0) {
							intent.putExtra("search_tkl", URLDecoder.decode(search_tkl));
						}
						mContext.startActivity(intent);

					} catch (Exception e) {
						// 解码或跳转失败时忽略
					}
				}

				// The listener is read at click time, so one set after getView is still called.
				if (mCouponClickListener != null) {
					mCouponClickListener.onClick();
				}
			}
		});

		return mCouponView;
	}

	public View getNoResultView(String word) {
		View mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_null_result, null);
		((TextView) mCouponView.findViewById(App.id("dialog_clipboard_search_name"))).setText(word);
		return mCouponView;
	}

	public void setTKl(String tkl) {
		mTKL = tkl;
	}

	public void setCouponClickListener(CouponClickListener listener) {
		mCouponClickListener = listener;
	}

	private void showAutoSearchCoupon(final View v, final String tkl) {
	}

	public static abstract class CouponClickListener {
		public abstract void onClick();
	}
}
