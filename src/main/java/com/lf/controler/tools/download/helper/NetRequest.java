package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.util.Log;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request pipeline shared by NetLoader and NetCallbackLoader: a reply from the refresh cache
 * or HTTP on a worker thread, the outcome delivered on the main thread.
 */
final class NetRequest {

	static final String MESSAGE_NET_ERROR = "网络连接失败";
	static final String MESSAGE_HTTP_ERROR = "加载失败";

	interface Callback {
		/** A reply arrived (main thread); params is every parameter of the request. */
		void onReply(String body, HashMap<String, String> params, String requestKey, long serverMaxAgeMs, boolean fromCache);

		/** No usable reply (main thread): code -4 = HTTP error status, -5 = no answer. */
		void onError(int code, String message, HashMap<String, String> params);
	}

	private NetRequest() {
	}

	static void start(Context context, final DownloadCheckTask task, final Map<String, String> get,
			final Map<String, String> post, NetRefreshBean refresh, boolean force, final Callback callback) {
		final DownloadCenter center = DownloadCenter.getInstance(context);
		final HashMap<String, String> params = new HashMap<String, String>();
		params.putAll(task.getParams());
		params.putAll(task.getPostParams());
		if (get != null) {
			params.putAll(get);
		}
		if (post != null) {
			params.putAll(post);
		}
		final String requestKey = task.mUrl + new TreeMap<String, String>(withoutNullKey(params));

		if (!force && refresh != null) {
			final String cached = refresh.lookup(requestKey);
			if (cached != null) {
				center.runOnMain(() -> callback.onReply(cached, params, requestKey, -1, true));
				return;
			}
		}
		if (!task.checkParams()) {
			center.runOnMain(() -> callback.onError(DownloadListener.RESULT_NET_ERROR, MESSAGE_NET_ERROR, params));
			return;
		}
		center.runAsync(() -> {
			try {
				final DownloadCenter.Response response = center.execute(task, get, post);
				if (response.isSuccess()) {
					center.runOnMain(() -> callback.onReply(response.body, params, requestKey, response.maxAgeMs, false));
				} else {
					center.runOnMain(() -> callback.onError(DownloadListener.RESULT_HTTP_ERROR,
							MESSAGE_HTTP_ERROR + "(" + response.code + ")", params));
				}
			} catch (IOException e) {
				Log.w("NetRequest", task.mUrl + ": " + e);
				center.runOnMain(() -> callback.onError(DownloadListener.RESULT_NET_ERROR, MESSAGE_NET_ERROR, params));
			}
		});
	}

	private static Map<String, String> withoutNullKey(Map<String, String> params) {
		if (!params.containsKey(null)) {
			return params;
		}
		HashMap<String, String> copy = new HashMap<String, String>(params);
		copy.remove(null);
		return copy;
	}

	/** A copy of a caller's map, taken when the load is asked for. */
	static HashMap<String, String> copyOf(Map<String, String> map) {
		return map == null ? null : new HashMap<String, String>(map);
	}
}
