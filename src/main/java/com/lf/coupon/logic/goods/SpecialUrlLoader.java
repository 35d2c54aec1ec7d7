/*
 * Converts a goods item into a click link through the tbk convert endpoint and caches each result
 * by goods id. Callers pass a parameter map to loadSpecialUrlWithParams. parse reads
 * data.click_url and, when the first extra argument is that map, stores the link under the map's
 * goods_id for getClickUrl to look up. Because getInstance shares one instance, the cache spans
 * every request made through it.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 特殊url访问
 */
public class SpecialUrlLoader extends NetLoader {

	private Context mContext;
	
	private static SpecialUrlLoader mSpecialUrlLoader;
	
	private String clickUrl; //淘客链接

	/**
	 * Written only in parse and never cleared here. A repeated goods_id overwrites the older link.
	 */
	private HashMap<String, String> mClickUrlMap; // 商品id对应的clickurl

	public static SpecialUrlLoader getInstance(Context context) {
		if (mSpecialUrlLoader == null) {
			mSpecialUrlLoader = new SpecialUrlLoader(context);
		}
		return mSpecialUrlLoader;
	}

	private SpecialUrlLoader(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		NetRefreshBean refreshBean = new NetRefreshBean(
				NetEnumRefreshTime.Activity);
		refreshBean.setContext(mContext);
		setRefreshTime(refreshBean);
		mClickUrlMap = new HashMap<String, String>();
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		
		DownloadCheckTask download = new DownloadCheckTask();
		download.mIsSimple = true;
		download.mUrl = LocalConsts.HOST + "/taobao/tbk/convert";

		download.addParams("appKey", App.string("appkey"));
		LoadUtils.addUniversalParam(mContext, download);
		download.cookiePath = App.mContext.getFilesDir() + File.separator
				+ "cookie";
		download.cookieStatus = 2;
		return download;
	}

	/**
	 * 加载数据方法
	 */
	public void loadSpecialUrlWithParams(HashMap<String, String> map) {
		
		this.loadWithParams(map);
	}

	/**
	 * data arrives as a JSON string, so it is parsed a second time to reach click_url. Returns
	 * "OK" on success and null if any step throws.
	 */
	@Override
	public String parse(String result, Object... param) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String data = jsonObject.getString("data");
			jsonObject = new JSONObject(data);
			clickUrl = jsonObject.getString("click_url");
			if (param[0] instanceof HashMap<?, ?>) {
				HashMap<String, String> map = (HashMap<String, String>) param[0];
				mClickUrlMap.put(map.get("goods_id"), clickUrl);
			}
		} catch (Exception e) {
			return null;
		}
		return "OK";
	}


	/**
	 * Returns null for a goods id that has not been converted yet.
	 */
	public String getClickUrl(String goods_id) {
		return mClickUrlMap.get(goods_id);
	}

}
