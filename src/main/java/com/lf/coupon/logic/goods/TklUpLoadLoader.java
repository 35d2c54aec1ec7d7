/*
 * Posts an add request, stamped with the current device time, to the server search-coupon endpoint
 * and keeps the time value the server returns. getInstance shares one instance. getTime reads the
 * value stored by the latest successful parse and is 0 before any.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

import org.json.JSONObject;

/**
 * 默认搜索的词条上传,获取时间戳
 */
public class TklUpLoadLoader extends NetLoader {

	private Context mContext;

	private static TklUpLoadLoader mShortUrlLoader;
	
	private int time; //时间戳

	public static TklUpLoadLoader getInstance(Context context) {
		if (mShortUrlLoader == null) {
			mShortUrlLoader = new TklUpLoadLoader(context);
		}
		return mShortUrlLoader;
	}

	private TklUpLoadLoader(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		NetRefreshBean refreshBean = new NetRefreshBean(
				NetEnumRefreshTime.None);
		refreshBean.setContext(mContext);
		setRefreshTime(refreshBean);
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask download = new DownloadCheckTask();
		download.mIsSimple = true;
		download.mUrl = LocalConsts.HOST + "/couponadmin/serverSearchCoupon.json";
		download.addParams("method", "add");
		// Taken when the task is built, as milliseconds since the epoch in decimal text.
		download.addParams("time", System.currentTimeMillis()+"");
		download.addParams("appKey", App.mContext.getString(R.string.app_key));
		LoadUtils.addUniversalParam(App.mContext, download);
		download.cookiePath = App.mContext.getFilesDir() + File.separator
				+ "cookie";
		download.cookieStatus = 2;
		return download;
	}

	@Override
	public String parse(String result, Object... param) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject data = jsonObject.getJSONObject("data");
			time = data.getInt("time");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getTime() {
		return time;
	}

}
