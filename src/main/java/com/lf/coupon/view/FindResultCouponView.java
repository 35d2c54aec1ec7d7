/*
 * Builds the result card for one found goods item from one of three bean types (GoodsBean,
 * PddGoodsBean, JDGoodsBean), all on the same layout. getView chooses the builder by runtime type.
 * Each builder inflates a fresh card and loads the image with Glide. It fills in the name and the
 * price lines, and shows the first coupon from RebateCouponManager's show list. The buy button
 * total adds the item's rebate money, its coupon discount when there is one, and the manager's
 * current rebate coupon value. The only shared state each builder reads is the Context given at
 * construction.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.my.ui.m.IncomeUtils;

import java.text.DecimalFormat;
import java.util.List;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

public class FindResultCouponView {

	private CouponClickListener mCouponClickListener;
	private String mTKL;
	private Context mContext;

	public FindResultCouponView(Context c) {
		mContext = c;
	}

	/**
	 * Checks the runtime type in this order and hands off to the matching builder. Any other type,
	 * including null, returns null, so callers must handle getting no view.
	 */
	public View getView(Object object, int resultCount, LoadParam mCouponLp) {
		if(object instanceof GoodsBean){
			return getTBGoodsView(object, resultCount, mCouponLp);
		}else if(object instanceof PddGoodsBean){
			return getPddGoodsView((PddGoodsBean) object, resultCount, mCouponLp);
		}else if(object instanceof JDGoodsBean){
			return getJDGoodsView((JDGoodsBean) object, resultCount, mCouponLp);
		}else{
			return null;
		}
	}

	private View getPddGoodsView(PddGoodsBean object, int resultCount, LoadParam mCouponLp) {
		View mCouponView = null;
		// Inflated with a null parent, so the card comes back detached and the caller must add it
		// to a container. Each call yields a new view.
		mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result, null);

		PddGoodsBean goodsbean = object;
		String goods_image = goodsbean.getGoods_thumbnail_url();
		String goods_name = goodsbean.getGoods_name();
		
		ImageView imageview = (ImageView)mCouponView.findViewById(R.id.image_goods);	
		Glide.with(mContext).load(goods_image).into(imageview);
		
	((TextView)mCouponView.findViewById(R.id.tv_name)).setText(goods_name);
		TextView tv_tb_price = (TextView) mCouponView.findViewById(R.id.tv_tb_price);

		
		//显示最新可领取的抢返券
		List<RebateCouponBean> showCoupon = RebateCouponManager.getInstance().getShowCoupon();
		TextView tv_rebate_coupon = (TextView) mCouponView.findViewById(R.id.tv_rebate_coupon);
		// Only the first entry of the manager's show list is displayed, and an empty list hides
		// the label.
		if (showCoupon.size() > 0) {			
			RebateCouponBean couponBean = showCoupon.get(0);
			tv_rebate_coupon.setVisibility(View.VISIBLE);
			tv_rebate_coupon.setText(couponBean.getName() + mContext.getString(R.string.money_key)
					+ couponBean.getValue());
		} else {
			tv_rebate_coupon.setVisibility(View.GONE);
		}
		
		// A discount of exactly zero is the no-coupon case: the struck price is hidden and
		// min_group_price, unformatted, becomes the main price. Any other value takes the coupon
		// branch.
		if(goodsbean.getCoupon_discount() == 0){
			//没有优惠券
			tv_tb_price.setVisibility(View.GONE);
			((TextView)mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ "+ goodsbean.getMin_group_price());
		}else{
			TextView tv_conpouprice = (TextView) mCouponView.findViewById(R.id.tv_conpouprice);
			tv_conpouprice.setVisibility(View.VISIBLE);
			tv_conpouprice.setText("券" + mContext.getString(R.string.money_key) + goodsbean.getCoupon_discount());
			
			tv_tb_price.setVisibility(View.VISIBLE);
			tv_tb_price.setText("¥"+ goodsbean.getMin_group_price());
			// OR-ing in the strike-through flag keeps any flags already set on the paint.
			tv_tb_price.getPaint().setFlags(tv_tb_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			// The pattern prints at most two fraction digits and drops trailing zeros, so 12.5
			// gives "12.5", 12.0 gives "12" and 3.456 gives "3.46".
			DecimalFormat fnum = new DecimalFormat("####################.##");		

			((TextView) mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ " + fnum.format(goodsbean.getCoupons_money()));
		}
			
			
			
			// The rebate is concatenated without formatting, so a value of 2.0 shows as "2.0",
			// unlike the buy button below.
			String rebateDes = "返"+ mContext.getString(R.string.money_key) + goodsbean.getRebate_money();
			((TextView) mCouponView.findViewById(R.id.tv_coupon_des)).setText(rebateDes);
			
			Button btn_share = (Button) mCouponView.findViewById(R.id.btn_share);
			// String.replace swaps every "x" in the resource text, not just the first, for the
			// unformatted share money.
			btn_share.setText(mContext.getString(R.string.coupon_find_share).replace("x",""+goodsbean.getShare_money()));
			
			Button btn_buy = (Button) mCouponView.findViewById(R.id.btn_coupon_buy);
			String buy = mContext.getString(R.string.layout_goods_deatil_coupon_buy2);
			// Buy total example: rebate 3.5 plus coupon discount 10 plus a current rebate coupon
			// value of 2 gives 15.5, which is formatted as "15.5" and put in place of "x". The
			// discount is only added when it is positive.
			Double rebate = goodsbean.getRebate_money();
			if(goodsbean.getCoupon_discount() > 0){
				rebate+=goodsbean.getCoupon_discount();
			}
			rebate += RebateCouponManager.getInstance().getCurRebateCouponValue();
			DecimalFormat fnum = new DecimalFormat("####################.##");
			buy = buy.replace("x", fnum.format(rebate));
			btn_buy.setText(buy);
			return mCouponView;
	}
	private View getJDGoodsView(JDGoodsBean goodsbean, int resultCount, LoadParam mCouponLp) {
		View mCouponView = null;
		mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result, null);

		// Takes the first image of the bean's image list, so that list needs at least one entry.
		String goods_image = goodsbean.getImageInfo().getImageList().get(0).getUrl();
		String goods_name = goodsbean.getSkuName();
		
		
		ImageView imageview = (ImageView)mCouponView.findViewById(R.id.image_goods);	
		Glide.with(mContext).load(goods_image).into(imageview);
		
	((TextView)mCouponView.findViewById(R.id.tv_name)).setText(goods_name);
		TextView tv_tb_price = (TextView) mCouponView.findViewById(R.id.tv_tb_price);

		
		//显示最新可领取的抢返券
		List<RebateCouponBean> showCoupon = RebateCouponManager.getInstance().getShowCoupon();
		TextView tv_rebate_coupon = (TextView) mCouponView.findViewById(R.id.tv_rebate_coupon);
		if (showCoupon.size() > 0) {			
			RebateCouponBean couponBean = showCoupon.get(0);
			tv_rebate_coupon.setVisibility(View.VISIBLE);
			tv_rebate_coupon.setText(couponBean.getName() + mContext.getString(R.string.money_key)
					+ couponBean.getValue());
		} else {
			tv_rebate_coupon.setVisibility(View.GONE);
		}
		
		//无优惠券
			
			if(goodsbean.getCouponInfo().getCouponList().size() == 0){
				// With an empty coupon list the struck price is hidden, and coupons_money is shown
				// as the main price without formatting.
				tv_tb_price.setVisibility(View.GONE);
				
				((TextView)mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ "+ goodsbean.getCoupons_money());
			}else{
				//有优惠券
				tv_tb_price.setVisibility(View.VISIBLE);
				// Each coupon list entry is JSON text that fastjson parses into a JDCouponBean.
				// Only the first entry is used.
				JDCouponBean couponBean_ = JSON.parseObject(goodsbean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
				TextView tv_conpouprice = (TextView) mCouponView.findViewById(R.id.tv_conpouprice);
				tv_conpouprice.setVisibility(View.VISIBLE);
				tv_conpouprice.setText("券" + mContext.getString(R.string.money_key) + couponBean_.getDiscount());
				
				// The struck price is rebuilt as coupons_money plus the discount. For example,
				// coupons_money 39 and discount 10 show a struck "¥49" above a main "¥ 39".
				tv_tb_price.setText("¥"+ new DecimalFormat("####################.##").format(goodsbean.getCoupons_money() + couponBean_.getDiscount()));
				tv_tb_price.getPaint().setFlags(tv_tb_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
				DecimalFormat fnum = new DecimalFormat("####################.##");		

				((TextView) mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ " + fnum.format(goodsbean.getCoupons_money()));
			}
			
			
			
			String rebateDes = "返"+ mContext.getString(R.string.money_key) + goodsbean.getRebate_money();
			((TextView) mCouponView.findViewById(R.id.tv_coupon_des)).setText(rebateDes);
			
			Button btn_share = (Button) mCouponView.findViewById(R.id.btn_share);
			btn_share.setText(mContext.getString(R.string.coupon_find_share).replace("x",""+goodsbean.getShare_money()));
			
			Button btn_buy = (Button) mCouponView.findViewById(R.id.btn_coupon_buy);
			String buy = mContext.getString(R.string.layout_goods_deatil_coupon_buy2);
			Double rebate = goodsbean.getRebate_money();
			// The first coupon is parsed again because couponBean_ only exists inside the branch
			// above. An empty list leaves 0.0. Example: rebate 4 plus discount 10 plus current
			// coupon 2 gives 16, shown as "16".
			double tb_coupon_money = 0.0;
			if(goodsbean.getCouponInfo().getCouponList().size() > 0){
				tb_coupon_money = JSON.parseObject(goodsbean.getCouponInfo().getCouponList().get(0), JDCouponBean.class).getDiscount();
			}	

			rebate+=tb_coupon_money;
			
			
			rebate += RebateCouponManager.getInstance().getCurRebateCouponValue();
			DecimalFormat fnum = new DecimalFormat("####################.##");
			buy = buy.replace("x", fnum.format(rebate));
			btn_buy.setText(buy);
			return mCouponView;
	}
	
	// 淘宝商品用Object接收
	public View getTBGoodsView(Object object, int resultCount, LoadParam mCouponLp) {
		// The cast below throws ClassCastException for anything that is not a GoodsBean. getView
		// only gets here after its instanceof check, but direct callers have no such guard.
		View mCouponView = null;
		mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_result, null);

		GoodsBean goodsbean = (GoodsBean)object;
		String goods_image = goodsbean.getGoods_image();
		String goods_name = goodsbean.getGoods_name();
		int cutflag = 1;// 0 优惠券 1抢返券
		// Any positive cut_money selects the coupon branches. Zero or a negative value keeps
		// cutflag at 1.
		if(goodsbean.getCut_money() > 0){
			cutflag = 0;
		}
		
		ImageView imageview = (ImageView)mCouponView.findViewById(R.id.image_goods);	
		Glide.with(mContext).load(goods_image).into(imageview);
		
	((TextView)mCouponView.findViewById(R.id.tv_name)).setText(goods_name);
		String goodsarray = mContext.getResources().getString(R.string.dialog_clipboard_search_resultcount);
		// Exactly one result gets the full card with the rebate coupon, prices, and share and buy
		// buttons. Any other count, including 0, gets the summary layout with the count text and
		// the more button.
		if(resultCount == 1){
			//只显示了一个商品
			
			
			//显示最新可领取的抢返券
			List<RebateCouponBean> showCoupon = RebateCouponManager.getInstance().getShowCoupon();
			TextView tv_rebate_coupon = (TextView) mCouponView.findViewById(R.id.tv_rebate_coupon);
			if (showCoupon.size() > 0) {			
				RebateCouponBean couponBean = showCoupon.get(0);
				tv_rebate_coupon.setVisibility(View.VISIBLE);
				tv_rebate_coupon.setText(couponBean.getName() + mContext.getString(R.string.money_key)
						+ couponBean.getValue());
			} else {
				tv_rebate_coupon.setVisibility(View.GONE);
			}
			
			if(cutflag != 0){
				/**无优惠券**/
				mCouponView.findViewById(R.id.tv_tb_price).setVisibility(View.GONE);
				((TextView)mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ "+ goodsbean.getGoods_price());
				String rebateDes = "返"+ mContext.getString(R.string.money_key) + goodsbean.getRebate_money();
				((TextView) mCouponView.findViewById(R.id.tv_coupon_des)).setText(rebateDes);
			}else{
				//有优惠券
				TextView tv_tb_price_  = (TextView) mCouponView.findViewById(R.id.tv_tb_price);
				tv_tb_price_.setText("淘宝价："+ "¥"+ goodsbean.getGoods_price());
				tv_tb_price_.getPaint().setFlags(tv_tb_price_.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				TextView tv_conpouprice = (TextView) mCouponView.findViewById(R.id.tv_conpouprice);
				tv_conpouprice.setVisibility(View.VISIBLE);
				tv_conpouprice.setText("券" + mContext.getString(R.string.money_key) + goodsbean.getCut_money());
				
				// The price is scaled to hundredths and rounded before subtracting. 19.9 × 100 is
				// 1989.999… as a double, and Math.round brings it to 1990. Subtracting cut_money 5
				// × 100 gives 1490, which IncomeUtils.divide100 turns into the displayed amount.
				int goods_price_int = (int) Math.round(goodsbean.getGoods_price()*100);
				String price = "" + IncomeUtils.divide100(goods_price_int - goodsbean.getCut_money()*100);
				
				((TextView) mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ " + price);
				String rebateDes = "返"+ mContext.getString(R.string.money_key) + goodsbean.getRebate_money();
				
				((TextView) mCouponView.findViewById(R.id.tv_coupon_des)).setText(rebateDes);
				
			}
			Button btn_share = (Button) mCouponView.findViewById(R.id.btn_share);
			btn_share.setText(mContext.getString(R.string.coupon_find_share).replace("x",""+goodsbean.getShare_money()));
			
			Button btn_buy = (Button) mCouponView.findViewById(R.id.btn_coupon_buy);
			String buy = mContext.getString(R.string.layout_goods_deatil_coupon_buy2);
			// This is the same sum as the other builders, with cut_money counted only when it is
			// positive. Example: 2 + 5 + 1 = 8 shows as "8".
			Double rebate = goodsbean.getRebate_money();
			if(goodsbean.getCut_money() > 0){
				rebate+=goodsbean.getCut_money();
			}
			rebate += RebateCouponManager.getInstance().getCurRebateCouponValue();
			DecimalFormat fnum = new DecimalFormat("####################.##");
			buy = buy.replace("x", fnum.format(rebate));
			btn_buy.setText(buy);
			
			
		}else{
			//显示多个商品
			
			mCouponView.findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
			// Multi-result mode shows the goods block and the more button and hides the button
			// row. The share and buy texts are left as the layout defines them.
			mCouponView.findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
			mCouponView.findViewById(R.id.layout_btn).setVisibility(View.GONE);
			

			mCouponView.findViewById(R.id.tv_tb_price).setVisibility(View.GONE);
			
			((TextView) mCouponView.findViewById(R.id.tv_goods))
					.setText(mContext.getString(R.string.coupon_find_result_goods).replace("x", ""+resultCount));
			// The two branches differ only in the price and in which fixed description string is
			// shown. No rebate amount appears in this mode.
			if(cutflag != 0){
				/**无优惠券**/
				((TextView)mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ "+ goodsbean.getGoods_price());
				((TextView) mCouponView.findViewById(R.id.tv_coupon_des))
						.setText(mContext.getString(R.string.coupon_find_des_2));
			}else{
				//有优惠券
				int goods_price_int = (int) Math.round(goodsbean.getGoods_price()*100);
				// This uses the same hundredths arithmetic as the single-result coupon branch.
				String price = "" + IncomeUtils.divide100(goods_price_int - goodsbean.getCut_money()*100);
				((TextView) mCouponView.findViewById(R.id.tv_coupon_price)).setText("¥ " + price);
				((TextView) mCouponView.findViewById(R.id.tv_coupon_des))
						.setText(mContext.getString(R.string.coupon_find_des_1));
				
			}
		}

		return mCouponView;
	}

	public View getSearchTextView(String word) {
		View mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_find_text, null);
		((TextView) mCouponView.findViewById(App.id("tv_name"))).setText(word);
		return mCouponView;
	}
	public View getNoResultView(String word) {
		View mCouponView = LayoutInflater.from(mContext).inflate(R.layout.view_coupon_null_result, null);
		((TextView) mCouponView.findViewById(R.id.tv_name)).setText(word);
		return mCouponView;
	}

	public void setTKl(String tkl) {
		mTKL = tkl;
	}

	public void setCouponClickListener(CouponClickListener listener) {
		mCouponClickListener = listener;
	}

	/**
	 * Callback type for a click on a coupon card. Subclasses implement onClick.
	 */
	public static abstract class CouponClickListener {
		public abstract void onClick();
	}
}
