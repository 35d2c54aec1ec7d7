/*
 * Loads share-reward orders page by page through the paged map loader base, using the share-reward
 * task with method=select. fastjson maps each JSON item to a ShareRewardOrderBean. getInstance
 * keeps one shared loader in a static field until release clears it. The constructor is public, so
 * other instances can also exist.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

/**
 * 分享奖励的订单数据加载
 */
public class ShareRewardOrderLoader extends FenYeMapLoader2 {

	private static ShareRewardOrderLoader mShareRewardOrderLoader;
	
	private Context mContext;
	
	private String mStatus;

	
	public static ShareRewardOrderLoader getInstance(Context context) {
		if (mShareRewardOrderLoader == null) {
			mShareRewardOrderLoader = new ShareRewardOrderLoader(context);
		}
		return mShareRewardOrderLoader;
	}
	
	public ShareRewardOrderLoader(Context context) {
		super(context);
		this.mContext = context.getApplicationContext();
	}
	
	@Override
	protected DownloadCheckTask initDownloadTask() {
		
		DownloadCheckTask downloadCheckTask = GoodsTaskUrl.getShareRewardTask(mContext);
		
		downloadCheckTask.addParams("method", "select");
		
		return downloadCheckTask;
	}

	
	@Override
	public Object onParseBean(JSONObject object) {

		ShareRewardOrderBean shareRewardOrderBean = JSON.parseObject(object.toString(), ShareRewardOrderBean.class);
		return shareRewardOrderBean;
	}
	
	
	
	@Override
	public void release() {
		mContext = null;
		mShareRewardOrderLoader = null;
		super.release();
	}

	/**
	 * The server reads the page size from size and the page index from start_page.
	 */
	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}

	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}

}
