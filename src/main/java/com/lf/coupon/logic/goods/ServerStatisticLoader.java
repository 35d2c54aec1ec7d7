/*
 * Sends a statistics request built by GoodsTaskUrl.getCouponActionTask and reduces the server
 * reply to a status string. getInstance creates one shared loader lazily and keeps it in a static
 * field. release clears that field, so the next getInstance call builds a fresh loader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据统计的访问网络
 */
public class ServerStatisticLoader extends NetLoader {

	private Context mContext;
		
	public static ServerStatisticLoader mServerStatisticLoader;

	public static ServerStatisticLoader getInstance(Context context) {
		if (mServerStatisticLoader == null) {
			mServerStatisticLoader = new ServerStatisticLoader(context);
		}
		return mServerStatisticLoader;
	}

	private ServerStatisticLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public String parse(String result, Object... param) {
		String status = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String string = jsonObject.getString("status");
			if ("ok".equals(string)) {
				status = "OK"; // 成功
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		return GoodsTaskUrl.getCouponActionTask(mContext);
	}

	@Override
	public void release() {
		super.release();
		mContext = null;
		mServerStatisticLoader = null;
	}

}
