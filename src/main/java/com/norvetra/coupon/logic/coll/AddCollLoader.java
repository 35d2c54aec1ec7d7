/*
 * A singleton network loader that sends an add request to the collection endpoint and turns the
 * JSON reply into a status string. The constructor turns off timed refresh. initDownloadTask
 * builds the request with the app key, a cookie file and the shared parameters from LoadUtils.
 * parse maps the reply to "OK", to the server's message, or to a localized failure text. The TB,
 * PDD and JD keys and the TYPE codes are public constants for callers; this class does not read
 * them.
 */
package com.norvetra.coupon.logic.coll;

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

public class AddCollLoader extends NetLoader{
	
	private static AddCollLoader mAddCollLoader;
	
	private Context mContext;
	
	/**
	 * 淘宝
	 */
	public static final String KEY_TB = "taobao_goods";
	/**
	 * 拼多多
	 */
	public static final String KEY_PDD = "pdd_goods";
	/**
	 * 京东商品
	 */
	public static final String KEY_JD = "jd_goods";
	
	/**
	 * 收藏
	 */
	public static final String TYPE = "10";
	/**
	 * 浏览历史
	 */
	public static final String TYPE_HISTORY = "20";
	
	/**
	 * Created on first use from the first caller's context. Context arguments on later calls are
	 * ignored.
	 */
	public static AddCollLoader getInstance(Context context){
		if (mAddCollLoader == null) {
			mAddCollLoader = new AddCollLoader(context);
		}
		return mAddCollLoader;
		
	}
	
	private AddCollLoader(Context context) {
		super(context);
		// Keeps the application context, so the static instance does not hold on to the caller's
		// activity.
		mContext = context.getApplicationContext();
		NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.None);
		bean.setContext(mContext);
		setRefreshTime(bean);
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
		downloadCheckTask.mIsSimple = true;
		downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/coll/add";
		downloadCheckTask.addParams("appKey", App.string("app_key"));
		// Cookies are kept in a file named cookie inside the app's files directory.
		downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator +"cookie";
		downloadCheckTask.cookieStatus = 2;
		LoadUtils.addUniversalParam(mContext, downloadCheckTask);
		return downloadCheckTask;
	}

	@Override
	public String parse(String jsonStr, Object... params) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String status = json.getString("status");
			// Any status other than ok returns the server's message field as the result.
			if("ok".equals(status)){
				return "OK";
			}else {
				return json.getString("message");
			}
		} catch (Exception e) {
			// Malformed JSON, or a missing status or message field, lands here and returns the
			// data_get_fail string.
			return mContext.getString(R.string.data_get_fail);
		}
		
	}

}
