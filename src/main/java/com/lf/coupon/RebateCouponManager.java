/*
 * Keeps one shared, in-memory store of rebate coupons for new users. setNewUserCoupon parses a
 * server JSON reply into the new-user list, setAllNewCouponList supplies the full list of new-user
 * offers, and setCanReceiver sets whether offers may still be received. Read methods filter the
 * new-user list down to unused, unexpired coupons, pick the coupon being applied and report its
 * amount. useCoupon sends the chosen coupon with goods data to the server. All callers share this
 * state through getInstance, and release drops it so the next getInstance starts empty.
 */
package com.lf.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norvetra.coupon.logic.rebatecoupon.UserCouponLoader;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.tool.TimeFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebateCouponManager {
	/**
	 * Lazily created by getInstance and set back to null by release.
	 */
	private static RebateCouponManager mRebateCouponManager;
	
	/**
	 * Flag from setCanReceiver. On its own it only steers getShowCoupon, while isCanReceiver also
	 * depends on what the two lists hold.
	 */
	private boolean canReceiver;
	
	private ArrayList<RebateCouponBean> mNewUserCouponList;		//新用户优惠
	
	private ArrayList<RebateCouponBean> mAllNewCouponList;		//包含全部的新人优惠
	
	/**
	 * Selection from setCurRebateCouponBean. getCurRebateCouponBean swaps it for the matching
	 * new-user entry, clears it once used, or fills it with the first usable coupon.
	 */
	private RebateCouponBean mCurRebateCouponBean;  	//用户选择要用的优惠
	
	private RebateCouponManager() {
		
	}

	// 最近一次传入 setNewUserCoupon 的原始 json
	private String testString="";
	
	
	public static RebateCouponManager getInstance() {
		if (mRebateCouponManager == null) {
			mRebateCouponManager = new RebateCouponManager();
		} 
		return mRebateCouponManager;
	}
	/**
	 * 新用户优惠
	 * */
	public  List<RebateCouponBean> getNewUserCoupon() {
		// Created on first read so callers never get null. The list itself is returned, so a
		// caller's changes to it change the shared state.
		if (mNewUserCouponList == null) {
			mNewUserCouponList = new  ArrayList<RebateCouponBean>();
		}
		return mNewUserCouponList;
	}
	
	/**
	 * 获取新用户可用优惠
	 * */
	public  List<RebateCouponBean> getCanUserCoupon() {
		
		return getCanUserCoupon(getNewUserCoupon());
	}
	public  ArrayList<RebateCouponBean> getAllNewCouponList() {
		if (mAllNewCouponList == null) {
			mAllNewCouponList = new ArrayList<>();
		}
		Log.i("ddd","getAllNewCouponList   --   "+mAllNewCouponList.size());
		return mAllNewCouponList;
	}

	public void setAllNewCouponList(ArrayList<RebateCouponBean> mAllNewCouponList) {
		this.mAllNewCouponList = mAllNewCouponList;
	}

	/**
	 * 获取可用优惠
	 * */
	public  List<RebateCouponBean> getCanUserCoupon(List<RebateCouponBean> RebateCouponBeans) {
		ArrayList<RebateCouponBean> rebateCouponBeans = new ArrayList<RebateCouponBean>();
		// Null or empty input gives a new empty list, never null.
		if (RebateCouponBeans == null || RebateCouponBeans.size() == 0) {
			return rebateCouponBeans;
		}
		for(RebateCouponBean CouponBean: RebateCouponBeans) {
			// Coupons with is_used 1 are dropped before their date is parsed.
			if (CouponBean.getIs_used() == 1) {
				continue;
			}
			// The end time must parse as minute-precision text. A coupon counts only while its end
			// is strictly after now, so one whose end minute has already begun is excluded.
			Date date = TimeFormat.getDate(CouponBean.getEnd_time() , "yyyy-MM-dd HH:mm");
			Date date2 = new Date(System.currentTimeMillis());
			if (date.after(date2)
					) {
				rebateCouponBeans.add(CouponBean);
			}
		}
		return rebateCouponBeans;
	}

	/**
	 * 获取当前优惠金额 
	 * */
	public Double getCurRebateCouponValue() {
		// The amount is chosen in this order: the selected or first usable new-user coupon, then
		// the first all-new offer when isCanReceiver holds, else 0. For example, a selected coupon
		// with value "5" yields 5.0.
		RebateCouponBean curRebateCouponBean = getCurRebateCouponBean();
		if (curRebateCouponBean != null) {
			// The value is decimal text, and parseDouble throws on text that is not a number.
			return Double.parseDouble(getInstance().getCurRebateCouponBean().getValue());
		} else {
			if(isCanReceiver()){
				ArrayList<RebateCouponBean> allNewCouponList = getAllNewCouponList();
				if (allNewCouponList !=null && allNewCouponList.size() >0) {
					return Double.parseDouble(allNewCouponList.get(0).getValue());
				}
				return Double.valueOf("0");
			}else {
				return Double.valueOf("0");
			}

		}
	}

	/**
	 * 获取当前优惠券
	 * */
	public RebateCouponBean getCurRebateCouponBean() {
		if (mCurRebateCouponBean != null) {
			// Replaces the saved selection with the list's entry of the same receive_coupon_id, so
			// a list reloaded by setNewUserCoupon supplies the current is_used. If several entries
			// match, the last one wins.
			List<RebateCouponBean> newUserCoupon = getNewUserCoupon();
			for (RebateCouponBean rebateCouponBean: newUserCoupon) {
				if (rebateCouponBean.getReceive_coupon_id().equals(mCurRebateCouponBean.getReceive_coupon_id())) {
					mCurRebateCouponBean = rebateCouponBean;
				}
			}
			// A used selection is dropped, and the block below then picks the first usable coupon
			// instead.
			if (mCurRebateCouponBean.getIs_used() == 1) {
				mCurRebateCouponBean = null;
			}
		}
		if (mCurRebateCouponBean == null) {
			List<RebateCouponBean> canUserCoupon = getCanUserCoupon();
			if (canUserCoupon.size() > 0) {
				mCurRebateCouponBean = canUserCoupon.get(0);
			}
		}
		
		return mCurRebateCouponBean;
	}
	public void setCurRebateCouponBean(RebateCouponBean curRebateCouponBean) {
		mCurRebateCouponBean = curRebateCouponBean;
	}
	/**
	 * 获取要显示的优惠券
	 * */
	public List<RebateCouponBean> getShowCoupon(){
		Log.i("ccc","getShowCoupon  -- "+canReceiver);
		// With receiving off, only usable new-user coupons are shown. With it on, the all-new
		// offers stand in until the user has any new-user coupon; after that only the usable ones
		// are shown, even when none is usable.
		if(!canReceiver){
			if (mNewUserCouponList == null || mNewUserCouponList.size() == 0) {
				return new ArrayList<RebateCouponBean>();
			}
			return getCanUserCoupon();
		}else {
			if (mNewUserCouponList == null || mNewUserCouponList.size() == 0) {
				return getAllNewCouponList();
			}
			return getCanUserCoupon();
		}

	}
	/**
	 * 使用优惠券
	 */
	public void useCoupon(Context context , String goodsId, String goodsPrice, String platform) {
		// Nothing is sent when no new-user coupon is both unused and unexpired.
		List<RebateCouponBean> canUserCoupon = getCanUserCoupon();
		if (canUserCoupon == null || canUserCoupon.size() <= 0) {
			return;
		}
		// The selected coupon is re-checked as in getCurRebateCouponBean() and must still be in
		// the usable list; otherwise the first usable coupon is taken.
		getCurRebateCouponBean();
		if (mCurRebateCouponBean == null || !canUserCoupon.contains(mCurRebateCouponBean)) {
			mCurRebateCouponBean = canUserCoupon.get(0);
		}
		// The listener is empty, so the reply is not read here and the local lists are not updated
		// from it.
		UserCouponLoader userCouponLoader = new UserCouponLoader(context, new BaseCallBackLoader.LoaderListener() {
			
			@Override
			public void onloadOver(boolean arg0, String arg1, HashMap<String, String> arg2,
					BaseCallBackLoader arg3) {
				
			}
		});
		// Request fields come from the chosen coupon plus the caller's goods id, goods price and
		// platform, passed as given.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("platform", platform);
		paramsMap.put("receive_coupon_id", mCurRebateCouponBean.getReceive_coupon_id());
		paramsMap.put("coupon_price", mCurRebateCouponBean.getValue());
		paramsMap.put("coupon_price_type", mCurRebateCouponBean.getValue_type());
		paramsMap.put("goods_id", goodsId);  
		paramsMap.put("goods_price", goodsPrice);
		userCouponLoader.loadWithParams(paramsMap);
		
		
	}
	public String getTestString() {
		return testString;
	}
	/**
	 * 设置新用户数据
	 * */
	public void setNewUserCoupon(String json) {
		// The raw text is stored first, even when parsing then fails. A status other than "ok", or
		// any exception such as a missing key, leaves mNewUserCouponList as it was.
		try {
			this.testString = json;
			JSONObject jsonObject = new JSONObject(json);
			if ("ok".equals(jsonObject.getString("status"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				ArrayList<RebateCouponBean> newUserCouponList = new ArrayList<RebateCouponBean>();
				for(int i = 0 ; i<jsonArray.length() ; i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					Log.i("ccc","-------  "+j.toString());
					// limit_list and use_limit_list arrive as JSON text. They are replaced in
					// place with real arrays, an empty array for empty text, so the element
					// re-read below carries arrays rather than strings.
					j.put("limit_list", TextUtils.isEmpty(
							j.getString("limit_list"))?new JSONArray():new JSONArray(j.getString("limit_list")));
					j.put("use_limit_list", TextUtils.isEmpty(
							j.getString("use_limit_list"))?new JSONArray():new JSONArray(j.getString("use_limit_list")));
					// Parses element i after the puts above, since j is that same element object
					// inside the org.json array.
					RebateCouponBean c = JSON.parseObject(jsonArray.getString(i), RebateCouponBean.class);
					Log.i("ccc","getStar_time  "+c.getStart_time());
					newUserCouponList.add(c);
				}
				// The old list is replaced only after every element has parsed, so a failure
				// midway keeps the previous list.
				mNewUserCouponList = newUserCouponList;
			}
		} catch (Exception e) {

		}
		
	};
	
	/**
	 * Clears the singleton reference, so the next getInstance builds a fresh manager. A caller
	 * still holding this object keeps its flag and selection.
	 */
	public void release() {
		mNewUserCouponList = null;
		mRebateCouponManager = null;
		mNewUserCouponList = null;
		mAllNewCouponList = null;
	}	
	public boolean isCanReceiver() {

		// True only when receiving is on, the user has no new-user coupons yet, and at least one
		// all-new offer exists.
		return (
				canReceiver
						&&(	(mNewUserCouponList == null	|| mNewUserCouponList.size() == 0)
							&&
								(mAllNewCouponList != null && mAllNewCouponList.size() >0)
						)
		);
	}

	public void setCanReceiver(boolean canReceiver) {
		this.canReceiver = canReceiver;
	}

}
