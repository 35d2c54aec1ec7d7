package com.lf.coupon.modules;

public class RVItemType {
	/**
	 * Values that list rows return from getItemType. The negative values stand for loading states
	 * and the positive values for content modules. The fields are public static and not final, so
	 * any code can reassign them. NewUserCouponModule returns TYPE_NEW_USER_COUPON, TLJModule
	 * returns TYPE_TLJ_GRID and ImageModule returns TYPE_IMAGE.
	 */
	public static int TYPE_LOADINGMORE = -1;	
	public static int TYPE_LOADDONE = -2;		
	public static int TYPE_LOADFAIL = -3;		
	public static int TYPE_LOADERROR = -4;		
	public static int TYPE_LOADING = -5;		
	
	public static int TYPE_ENTRANCE_GRID = 1;	
	public static int TYPE_ENTRANCE = 2;		
	public static int TYPE_STORE = 3;			
	public static int TYPE_COUPON = 4;			
	public static int TYPE_HOME_TITLE = 5;		
	public static int TYPE_COUPON_ADDQQ = 6; //广告格子		
	public static int TYPE_TAOKE = 7;			//淘客或小店
	public static int TYPE_BANNER = 8;			//Banner
	public static int TYPE_SHARE_REWARD_ARRIVEDACCOUNT = 9;			//分享奖励到账通知
	public static int TYPE_SHARE_REWARD_EXPIRY = 10;			//分享奖励即将过期
	public static int TYPE_SHARE_REWARD_RECEIVE = 11;			//分享奖励可领取通知
	public static int TYPE_SHARE_REWARD_NODATA = 12;
	public static int TYPE_TLJ_GRID = 13; //限时免单
	public static int TYPE_NEW_USER_COUPON = 14; //新人的优惠券

	public static int TYPE_IMAGE = 15;         //通用图片Type
	public static int MODULE_ENTRYS_GRIDE_2 = 16;		
	public static int MODULE_ENTRYS_COLUMN_2 = 17;		

	public static int TYPE_ENTRY_GROUP_1 = 18;  //按钮组
	public static int TYPE_MAIGIN = 19;
	public static int TYPE_ENTRY_GROUP_2 = 20;

}
