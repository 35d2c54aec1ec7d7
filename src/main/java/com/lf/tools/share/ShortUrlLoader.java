/*
 * Caches short links keyed by their long link in one lazily created shared instance. loadShortUrl
 * sends the long link as the long_link parameter and hands the same link straight back. When the
 * reply arrives, parse reads the request parameters from its first extra argument and stores long
 * link to short link in mUrlMap. getShortUrl gives the cached short form once that has happened,
 * and otherwise the input unchanged.
 */
package com.lf.tools.share;

import android.content.Context;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortUrlLoader extends NetLoader{
	private static ShortUrlLoader mShortUrlLoader;
	
	private HashMap<String, String> mUrlMap = new HashMap<String, String>();
	
	/**
	 * The first call creates the instance, and later calls reuse it whatever context they pass.
	 */
	public static ShortUrlLoader getInstance(Context context) {
		if(mShortUrlLoader == null) {
			mShortUrlLoader = new ShortUrlLoader(context);
		}
		return mShortUrlLoader;
	}
	
	private ShortUrlLoader(Context context) {
		super(context);
		NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
		refreshBean.setContext(context.getApplicationContext());
		setRefreshTime(refreshBean);
	}
	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadTask = new DownloadCheckTask();
		downloadTask.mIsSimple = true;
		
		downloadTask.mUrl = App.string("app_host") + "/projectadmin/link";
		downloadTask.addParams("method", "select");
		downloadTask.addParams("appKey", App.string("appkey"));
		LoadUtils.addUniversalParam(App.mContext, downloadTask);
		downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		downloadTask.cookieStatus = 2;
		return downloadTask;
	}

	@Override
	public String parse(String data, Object... arg2) {
		try {
			// Expects the request parameter map as the first extra argument, so that the reply can
			// be matched to its long_link.
			HashMap<String, String> params = (HashMap<String, String>) arg2[0];
			
			JSONObject object = new JSONObject(data);
			Object object2 = object.get("data");
			JSONObject dataJSONObj = null;
			if (object2 instanceof JSONObject) {
				dataJSONObj = (JSONObject) object2;
			} else if (object2 instanceof JSONArray) {
				dataJSONObj = (JSONObject) ((JSONArray) object2).get(0);
			}
			
			// Keyed by the long link, so loading the same link again replaces the earlier short
			// link.
			mUrlMap.put(params.get("long_link"), dataJSONObj.getString("short_link"));
			
		} catch (Exception e) {
		}
		// Results reach callers only through mUrlMap, and a failed parse leaves the map unchanged.
		return null;
	}
	
	public String loadShortUrl(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("long_link", url);
		Log.i("ccc", "long_link   " + url);
		loadWithParams(params);
		// Returns the input as is; the short form becomes available later through getShortUrl.
		return url;
	}
	
	/**
	 * Falls back to the given url when no short link has been cached for it yet.
	 */
	public String getShortUrl(String url) {
		if(mUrlMap.containsKey(url)) {
			return mUrlMap.get(url);
		} else {
			return url;
		}
	}
}
