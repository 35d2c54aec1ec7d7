/*
 * Shows one pdd goods record as a single recycler row. getDatas yields at most one item, and
 * getViewHolder inflates one of two layouts depending on the code_name string resource.
 * MyViewHolder fills every view from the module's mGoodsBean as soon as it is constructed. Once
 * layout has given the platform badge a width, the goods name's first line is indented past the
 * badge. Taps on the row do nothing.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.UnitConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 这类是处理，pdd商品详情
 */
public class PddItemInfoModule extends RVModule<PddGoodsBean> {
	
	
	private PddGoodsBean mGoodsBean;
	
	
	public PddItemInfoModule(PddGoodsBean goodsBean) {
	   mGoodsBean = goodsBean;
	}
	
	@Override
	public ArrayList<PddGoodsBean> getDatas() {
		// A fresh list is built on each call, and a null mGoodsBean gives an empty list, so no row
		// is created.
		ArrayList<PddGoodsBean> arrayList = new ArrayList<>();
		if(mGoodsBean!=null){
			arrayList.add(mGoodsBean);
		}
		return arrayList;
	}

	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent,
                                             final Context context, int viewType) {
		View view ;
		// Only the "baicai" code name uses layout_goods_detail_item; every other value uses the qq
		// layout and hides its monthly-sales line.
		if(context.getString(R.string.code_name).equals("baicai")) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_goods_detail_item, parent, false);
		}else {
			view = LayoutInflater.from(context).inflate(
					R.layout.qq_layout_goods_detail_item, parent, false);
			view.findViewById(R.id.tv_sell_num).setVisibility(View.GONE);
		}
		return new MyViewHolder(context, view);
	}


	public class MyViewHolder extends RVBaseViewHolder {

		
		public MyViewHolder(Context context, View itemView) {
			super(itemView);
			// Binding happens here rather than in onBindViewHolder and always reads the outer
			// mGoodsBean; any exception is logged and leaves the remaining views as inflated.
			try{
				ImageView imageView = (ImageView) mView.findViewById(R.id.name_platform);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.image_pdd_name_platform));
				mView.findViewById(R.id.tv_sub_name).setVisibility(View.GONE);


				// The listener is registered before image_send_free is hidden further down, but it
				// only reads that visibility at the first pre-draw, by which time the view is
				// already GONE.
				calculateImage(mView.findViewById(R.id.name_platform),(TextView) mView.findViewById(R.id.tv_name),mGoodsBean.getGoods_name());
				// Only optional digits, so trailing zeros are dropped: 12.50 prints as "12.5" and
				// 10.0 as "10"; separators follow the default locale.
				DecimalFormat decimalFormat =new DecimalFormat("###################.###########");

				((TextView) mView.findViewById(R.id.tv_price_afterconpon)).setText(""+decimalFormat.format(mGoodsBean.getCoupons_money()));


				// With a coupon discount the group price is shown struck through as the original
				// price; without one the baicai layout hides both captions and other layouts show
				// the rebate text.
				if(mGoodsBean.getCoupon_discount() > 0){
					if(context.getString(R.string.code_name).equals("baicai")){
						mView.findViewById(R.id.tv_price_afterconpon_des).setVisibility(View.GONE);
						mView.findViewById(R.id.tv_coupon_title_des).setVisibility(View.VISIBLE);
						((TextView) mView.findViewById(R.id.tv_coupon_title_des)).setText(context.getString(R.string.coupon_find_des_1)+" ");
					}
					((TextView) mView.findViewById(R.id.tv_goods_price)).setText("¥"+decimalFormat.format(mGoodsBean.getMin_group_price()));
					((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().setFlags(((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					if(context.getString(R.string.code_name).equals("baicai")){
						mView.findViewById(R.id.tv_coupon_title_des).setVisibility(View.GONE);
						mView.findViewById(R.id.tv_price_afterconpon_des).setVisibility(View.GONE);
					}else {
						// Every "x" in the string resource is replaced by the formatted group
						// price.
						String buy = context.getString(R.string.layout_goods_deatil_rebate);
						((TextView) mView.findViewById(R.id.tv_price_afterconpon_des)).setText(buy.replace("x", decimalFormat.format(mGoodsBean.getMin_group_price())));
					}
				}

				mView.findViewById(R.id.image_send_free).setVisibility(View.GONE);
				((TextView) mView.findViewById(R.id.tv_sell_num)).setText("月销："+mGoodsBean.getSales_tip());

			}catch (Exception e){
				Log.i("ccc","Exception  "+e.toString());
				e.printStackTrace();
			}
		}


		/**
		 * The span waits for pre-draw because image.getWidth() is 0 before layout; the listener
		 * removes itself, so it runs once.
		 */
		public  void calculateImage(final View image, final TextView text, final String textStr){
			image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {

					SpannableString spannableString = new SpannableString(textStr);
					LeadingMarginSpan.Standard span;
					if(mView.findViewById(R.id.image_send_free).getVisibility()==View.VISIBLE){
						// Badge width plus the DpToPx(5) gap, doubled for two icons; for example,
						// width 40 and gap 10 give a first-line indent of 100, with later lines at
						// 0.
						span = new LeadingMarginSpan.Standard(image.getWidth()*2+ UnitConvert.DpToPx(image.getContext(), 5)*2, 0);//边距，第一行缩进
					}else{
						// For example, width 40 and gap 10 give a first-line indent of 50, so the
						// name starts after the badge.
						span = new LeadingMarginSpan.Standard(image.getWidth()+ UnitConvert.DpToPx(image.getContext(), 5), 0);//边距，第一行缩进
					}
					spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

					text.setText(spannableString);

					image.getViewTreeObserver().removeOnPreDrawListener(this);
					// Returning false cancels this frame, so the newly set text is drawn in a
					// later pass.
					return false;
				}
			});
		}


		/**
		 * Empty because the constructor has already filled the views.
		 */
		@Override
		public void onBindViewHolder(PddGoodsBean goods) {
		}

	}

	
	/**
	 * Taps on the item row are ignored.
	 */
	@Override
	public void onItemClick(View view, PddGoodsBean data) {
	}

}
