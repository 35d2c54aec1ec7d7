/*
 * Fetches a shortened link from the app host's /projectadmin/link endpoint and reports back
 * through the listener given at construction. Each constructor stores that listener and a refresh
 * policy, while initDownloadTask builds the request with the select method, the app key, the
 * shared universal parameters and a cookie file under the app's files directory. parse reads the
 * JSON reply and, on an "ok" status, keeps short_link in a field. getShortUrl then returns that
 * field to the caller.
 */
package com.lf.tools.share;

import android.content.Context;

import com.lf.app.App;
import com.lf.base.R;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortUrlCallBackLoader extends NetCallbackLoader {
	private String mShortUrl;
	private BaseCallBackLoader.LoaderListener mLoaderListener;

	/** 使用该构造函数,表明该网络信息不会刷新 */
	public ShortUrlCallBackLoader(Context context, BaseCallBackLoader.LoaderListener listener) {
		super(context);
		mLoaderListener = listener;
		NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
		refreshBean.setContext(context.getApplicationContext());
		setRefreshTime(refreshBean);
	}

	/**
	 * Same as the constructor above, except that the caller picks how often the cached response is
	 * refreshed.
	 */
	public ShortUrlCallBackLoader(Context context, BaseCallBackLoader.LoaderListener listener, NetEnumRefreshTime refreshtime) {
		super(context);
		mLoaderListener = listener;
		NetRefreshBean refreshBean = new NetRefreshBean(refreshtime);
		refreshBean.setContext(context.getApplicationContext());
		setRefreshTime(refreshBean);
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadTask = new DownloadCheckTask();
		downloadTask.mIsSimple = true;

		downloadTask.mUrl = App.string("app_host") + "/projectadmin/link";
		downloadTask.addParams("method", "select");
		downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
		LoadUtils.addUniversalParam(App.mContext, downloadTask);
		downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		downloadTask.cookieStatus = 2;

		return downloadTask;
	}

	@Override
	public BaseCallBackLoader.LoaderListener getLoaderListener() {
		return mLoaderListener;
	}

	@Override
	public String parse(String data, Object... arg2) {
		try {
			JSONObject object = new JSONObject(data);
			String state = object.getString("status");
			if ("ok".equals(state)) {
				Object object2 = object.get("data");
				JSONObject dataJSONObj = null;
				if (object2 instanceof JSONObject) {
					dataJSONObj = (JSONObject) object2;
				} else if (object2 instanceof JSONArray) {
					// When data is an array, only its first element is read; any further entries
					// are ignored.
					dataJSONObj = (JSONObject) ((JSONArray) object2).get(0);
				}
				// If data is neither an object nor an array, dataJSONObj stays null, and the
				// resulting exception is returned as text by the catch below.
				mShortUrl = dataJSONObj.getString("short_link");
				return "OK";
			} else {
				return object.getString("message");
			}
		} catch (Exception e) {
			// Any failure, whether malformed JSON, a missing key or a wrong type, is turned into a
			// string result rather than thrown.
			return e.toString();
		}
	}

	
	
	/**
	 * Stays null until a parse call reaches the "ok" branch and finds short_link.
	 */
	public String getShortUrl() {
		return mShortUrl;
	}
	
}
