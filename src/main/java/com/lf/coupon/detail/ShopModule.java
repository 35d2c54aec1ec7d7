/*
 * Builds the shop card on a goods detail page from a GoodsBean and an optional MoreDetailBean.
 * getViewHolder inflates mLayoutId and stores the context that the click handler, shopConvert and
 * setInfo read later. It then fills the badge and shop name, plus three score rows when a shop
 * logo is present. A tap on the shop row may load the shop's link through
 * ShopConvertCallBackLoader and open it, and every tap is logged as a statistics event.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.ShopConvertCallBackLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;
import com.my.m.user.UserManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class ShopModule extends RVNoDataModule {
	
	private MoreDetailBean mBean;
	private GoodsBean mGoodsBean;
	private Context mContext;

	public ShopModule(int layoutId,GoodsBean goodsBean,MoreDetailBean bean) {
		super(layoutId);
		mGoodsBean = goodsBean;
		mBean = bean;
	}
	
	@Override
	public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context,
			int viewType) {
		
		View view = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
		// This must be set before any tap or setInfo call, since both read mContext.
		this.mContext = context;

		ImageView imageView = (ImageView) view.findViewById(R.id.name_platform);
		TextView name = (TextView) view.findViewById(R.id.tv_shop_name);
		view.findViewById(R.id.layout_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When showLoginDialog returns true the conversion is skipped; the statistics
				// event below is logged either way.
				if(!CouponManager.showLoginDialog(mContext)){
					shopConvert(mGoodsBean.getShop_id(),mGoodsBean.getShop_name());
				}
				DataCollect.getInstance(mContext).addEvent(mContext,mContext.getString(R.string.statistics_new_coupon_detail_shop));
			}
		});
		
	 
		// A logo switches to the second badge and name views, so the badge and name set below land
		// in the detailed layout; without a logo the score rows are hidden.
		if(mBean!=null && !TextUtils.isEmpty(mBean.getShopLogo())){
			 view.findViewById(R.id.layout_detail).setVisibility(View.VISIBLE);
			 view.findViewById(R.id.name_platform).setVisibility(View.GONE);
			 view.findViewById(R.id.tv_shop_name).setVisibility(View.GONE);
			 imageView = (ImageView) view.findViewById(R.id.name_platform_2);
			 name = (TextView) view.findViewById(R.id.tv_shop_name_2);
			 
			 Glide.with(mContext).load(mBean.getShopLogo()).into((ImageView) view.findViewById(R.id.iv_shop));
			 TextView tv_1 = ((TextView)view.findViewById(R.id.tv_des_name_1));
			 TextView tv_2 = ((TextView)view.findViewById(R.id.tv_des_name_2));
			 TextView tv_3 = ((TextView)view.findViewById(R.id.tv_des_name_3));
			 
			 TextView tv_fen_1 = ((TextView)view.findViewById(R.id.tv_goods_fen1));
			 TextView tv_fen_2 = ((TextView)view.findViewById(R.id.tv_goods_fen2));
			 TextView tv_fen_3 = ((TextView)view.findViewById(R.id.tv_goods_fen3));
			 
			 TextView tv_desc_1 = ((TextView)view.findViewById(R.id.tv_goods_des1));
			 TextView tv_desc_2 = ((TextView)view.findViewById(R.id.tv_goods_des2));
			 TextView tv_desc_3 = ((TextView)view.findViewById(R.id.tv_goods_des3));
			 
			 // Locale.US keeps '.' as the separator so setInfo can parse the result again; one
			 // fraction digit is kept, so 4.86 becomes "4.9".
			 DecimalFormat decimalFormat =new DecimalFormat("###################.#", new DecimalFormatSymbols(Locale.US));
			 
			 try {
				 // A null or non-numeric score throws here, and the catch hides all three rows
				 // together.
				 setInfo("宝贝描述", decimalFormat.format(Double.parseDouble(mBean.getDescScore())), tv_1, tv_fen_1, tv_desc_1,view);
				 setInfo("卖家服务", decimalFormat.format(Double.parseDouble(mBean.getServiceScore())), tv_2, tv_fen_2, tv_desc_2,view);
				 setInfo("物流服务", decimalFormat.format(Double.parseDouble(mBean.getShipScore())), tv_3, tv_fen_3, tv_desc_3,view);
			} catch (Exception e) {
				view.findViewById(R.id.layout_des_name).setVisibility(View.GONE);
			}
         		    
		  }else{
			  view.findViewById(R.id.layout_des_name).setVisibility(View.GONE);
		  }
		
		 //名字前面的标志
		  if("天猫".equals(mGoodsBean.getShop_type())){
			  // A shop type equal to the literal checked above gets the first badge; anything
			  // else, null included, gets the _tb badge.
			  imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
		  }else{
		      imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
		  }
		  //shop_name
		  name.setText(mGoodsBean.getShop_name());
		  return new MyRVBaseViewHolder(view);
	}
	
	
	/**
	 * shopName must be non-null; names under 4 characters get the 3-character suffix, so a
	 * 3-character name becomes 6 characters.
	 */
	private void shopConvert(String sellerId,final String shopName){
		String shopName2 = shopName;
		if(shopName.length()<4){
			shopName2 = shopName + "的小店";
		}
		
		ShopConvertCallBackLoader loader = new ShopConvertCallBackLoader(mContext,new BaseCallBackLoader.LoaderListener() {
			
			@Override
			public void onloadOver(boolean success, String msg,HashMap<String, String> params,BaseCallBackLoader baseloader) {
				if(success){
					// On success the loader's shop link is opened, and mContext must be an
					// Activity or the cast fails; an unsuccessful load does nothing.
					String url = ((ShopConvertCallBackLoader)baseloader).getShopLinks();
					CouponManager.openTBNativeDetail((Activity)mContext,url, null);
				}
			}
		});
		
		HashMap<String,String> params = new HashMap<>();
		params.put("sellerId", sellerId);
		params.put("shopName", shopName2);
		// Each request carries the current user's relation id, and the key name for the position
		// value comes from a string resource.
		params.put("relationId", UserManager.getInstance().getUser().getRelation_id());
		params.put(mContext.getString(R.string.position_name), "android_shop");
		loader.loadWithParams(params);
		
	}
	
	
	/**
	 * Shows one score row and colours it by comparing the parsed score with 4.20; a parse error in
	 * fen propagates to the catch in getViewHolder.
	 */
	private void setInfo(String title,String fen,TextView title_tv,TextView fen_tv,TextView des_tv,View view )throws Exception{
		title_tv.setText(title);
		fen_tv.setText(fen);
		
		double score = 0;
		String des = "";
		if(true){
			score = Double.parseDouble(fen);
			// Any score outside (0, 5] hides the shared layout_des_name, so one bad score hides
			// all three rows, yet the colouring below still runs.
			if(score<=0 || score >5){
				view.findViewById(R.id.layout_des_name).setVisibility(View.GONE);
			}
			
			// A score of exactly 4.2 counts as medium: "4.24" is formatted as "4.2" and lands in
			// the last branch, "4.3" is high and "4.1" is low.
			if(score<4.20){
				des = "低";
			}else if(score>4.20){
				des = "高";
			}else{
				des  = "平";
			}
		}
		
		
		des_tv.setText(des);
		// Each level pairs a text colour for both the score and the label with a matching label
		// background.
		if(des.equals("高")){
 		   fen_tv.setTextColor(mContext.getResources().getColor(R.color.module_1_text_6));
 		   des_tv.setTextColor(mContext.getResources().getColor(R.color.module_1_text_6));
 		   des_tv.setBackground(mContext.getResources().getDrawable(R.drawable.tb_text_bg_height));
 	    }else if(des.equals("低")){
 	       fen_tv.setTextColor(mContext.getResources().getColor(R.color.main_text_6));
	 	   des_tv.setTextColor(mContext.getResources().getColor(R.color.main_text_6));
	 	   des_tv.setBackground(mContext.getResources().getDrawable(R.drawable.tb_text_bg_low));
 	    }else if(des.equals("平")){
 	 	   fen_tv.setTextColor(mContext.getResources().getColor(R.color.module_1_text_3));
 	 	   des_tv.setTextColor(mContext.getResources().getColor(R.color.module_1_text_3));
 	 	   des_tv.setBackground(mContext.getResources().getDrawable(R.drawable.tb_text_bg_normal));
 	    }
		
	}
}
