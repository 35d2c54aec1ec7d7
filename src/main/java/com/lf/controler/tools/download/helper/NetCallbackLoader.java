package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Like NetLoader, but the outcome goes to the loader's listener (onloadOver on the main thread,
 * with every request parameter as extras) instead of a broadcast.
 */
public abstract class NetCallbackLoader extends BaseCallBackLoader {

	private final Context mContext;
	private NetRefreshBean mRefreshBean;

	public NetCallbackLoader(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	protected abstract DownloadCheckTask initDownloadTask();

	/**
	 * @param args args[0] is every parameter of the request (HashMap&lt;String, String&gt;)
	 * @return "OK" for success, else the failure message
	 */
	public abstract String parse(String body, Object... args);

	public void loadWithParams(Map<String, String> get) {
		load(get, null);
	}

	public void loadWithParams(Map<String, String> get, Map<String, String> post) {
		load(get, post);
	}

	public void setRefreshTime(NetRefreshBean refreshBean) {
		mRefreshBean = refreshBean;
	}

	/** params: the GET map and optionally the POST map (either may be null). */
	@SuppressWarnings("unchecked")
	@Override
	protected void load(Object... params) {
		Map<String, String> get = NetRequest.copyOf(params != null && params.length > 0 ? (Map<String, String>) params[0] : null);
		Map<String, String> post = NetRequest.copyOf(params != null && params.length > 1 ? (Map<String, String>) params[1] : null);
		NetRequest.start(mContext, initDownloadTask(), get, post, mRefreshBean, false, new NetRequest.Callback() {
			@Override
			public void onReply(String body, HashMap<String, String> params, String requestKey,
					long serverMaxAgeMs, boolean fromCache) {
				String result;
				try {
					result = parse(body, params);
				} catch (Exception e) {
					e.printStackTrace();
					result = e.toString();
				}
				boolean success = "OK".equals(result);
				if (success && !fromCache && mRefreshBean != null) {
					mRefreshBean.store(requestKey, body, serverMaxAgeMs);
				}
				sendBroadCast(mContext, success, result, params);
			}

			@Override
			public void onError(int code, String message, HashMap<String, String> params) {
				sendBroadCast(mContext, false, message, params);
			}
		});
	}
}
