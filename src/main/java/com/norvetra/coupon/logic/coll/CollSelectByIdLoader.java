/*
 * A singleton network loader that asks the server whether an item is already collected and records
 * the answer in hasColl. The request is built the same way as in the other collection loaders. On
 * an ok reply, parse sets hasColl from the data field and returns "OK". Callers read isHasColl
 * after a load finishes. A failed or unreadable reply leaves hasColl at its previous value.
 */
package com.norvetra.coupon.logic.coll;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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

public class CollSelectByIdLoader extends NetLoader{

	private static CollSelectByIdLoader mAddCollLoader;
	
	private Context mContext;
	/**
	 * Starts false and keeps the last answer until another ok reply arrives.
	 */
	private boolean hasColl = false;
	private CollSelectByIdLoader(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.None);
		bean.setContext(mContext);
		setRefreshTime(bean);
	}
	
	public static CollSelectByIdLoader getInstance(Context context){
		if (mAddCollLoader == null) {
			mAddCollLoader = new CollSelectByIdLoader(context);
		}
		return mAddCollLoader;
		
	}
	
	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
		downloadCheckTask.mIsSimple = true;
		downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/coll/getCollByCollId";
		downloadCheckTask.addParams("appKey", App.string("app_key"));
		downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator +"cookie";
		downloadCheckTask.cookieStatus = 2;
		LoadUtils.addUniversalParam(mContext, downloadCheckTask);
		return downloadCheckTask;
	}

	@Override
	public String parse(String jsonStr, Object... params) {
		Log.i("ccc", "refreshColl    --  "+jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String status = json.getString("status");
			if("ok".equals(status)){
				Log.i("ccc", "refreshColl    --  "+TextUtils.isEmpty(json.getString("data"))+"   "+json.getString("data"));
				String data = json.getString("data");
				// Empty data and the literal text null both count as not collected. A JSON null
				// read through getString comes back as the text null.
				if(TextUtils.isEmpty(data)||data.equals("null")){
					hasColl = false;
				}else{
					hasColl = true;
				}
				
				return "OK";
			}else {
				return json.getString("message");
			}
		} catch (Exception e) {
			// A missing data field also ends here: it returns the failure text and leaves hasColl
			// unchanged.
			return mContext.getString(R.string.data_get_fail);
		}
	}
	/**
	 * Reflects only the latest successful parse; nothing resets it before a new request.
	 */
	public boolean isHasColl() {
		return hasColl;
	}
	
}
