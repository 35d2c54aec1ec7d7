/*
 * A singleton network loader that sends a delete request to the collection endpoint and reports
 * the outcome as a string. It follows the add loader: no timed refresh, and a request that carries
 * the app key, the shared cookie file and the universal parameters. parse returns "OK" for an ok
 * status, the server's message for any other status, and the data_get_fail text when the reply
 * cannot be read.
 */
package com.norvetra.coupon.logic.coll;

import android.content.Context;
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

public class DelCollLoader extends NetLoader{
	
	private static DelCollLoader mAddCollLoader;
	
	private Context mContext;
	
	/**
	 * Created once on first use; the context passed on later calls is ignored.
	 */
	public static DelCollLoader getInstance(Context context){
		if (mAddCollLoader == null) {
			mAddCollLoader = new DelCollLoader(context);
		}
		return mAddCollLoader;
		
	}
	
	private DelCollLoader(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.None);
		bean.setContext(mContext);
		setRefreshTime(bean);
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
		downloadCheckTask.mIsSimple = true;
		downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/coll/del";
		downloadCheckTask.addParams("appKey", App.string("app_key"));
		downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator +"cookie";
		downloadCheckTask.cookieStatus = 2;
		LoadUtils.addUniversalParam(mContext, downloadCheckTask);
		return downloadCheckTask;
	}

	@Override
	public String parse(String jsonStr, Object... params) {
		try {
			// Logs the raw reply before parsing, so it is logged even when parsing fails.
			Log.i("ccc", "jsonStr---"+jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			String status = json.getString("status");
			if("ok".equals(status)){
				return "OK";
			}else {
				return json.getString("message");
			}
		} catch (Exception e) {
			return mContext.getString(R.string.data_get_fail);
		}
		
	}

}
