package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.HashMap;
import java.util.Map;

/**
 * A loader of one server request: builds the task (initDownloadTask), adds the caller's GET and
 * POST parameters, sends it off the main thread, lets parse decide ("OK" = success, anything else
 * is the failure message) and broadcasts the outcome on getAction() with baseloader_status,
 * message and every request parameter as a String extra.
 */
public abstract class NetLoader extends BaseLoader {

	public enum EnumLoadingStatus {
		UnLoad, Loading, LoadSuccess, LoadFail
	}

	private final Context mContext;
	private EnumLoadingStatus mLoadingStatus = EnumLoadingStatus.UnLoad;
	private NetRefreshBean mRefreshBean;
	private HashMap<String, String> mLastGet;
	private HashMap<String, String> mLastPost;
	/** Raised by release(): replies of requests sent before are dropped. */
	private int mGeneration;
	private String mAction;

	public NetLoader(Context context) {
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

	/** params: the GET map and optionally the POST map (either may be null). */
	@SuppressWarnings("unchecked")
	@Override
	protected void load(Object... params) {
		mLastGet = NetRequest.copyOf(params != null && params.length > 0 ? (Map<String, String>) params[0] : null);
		mLastPost = NetRequest.copyOf(params != null && params.length > 1 ? (Map<String, String>) params[1] : null);
		request(mLastGet, mLastPost, false, null);
	}

	/** Sends the last request again, past the refresh cache. */
	public void refresh() {
		request(mLastGet, mLastPost, true, null);
	}

	public void setRefreshTime(NetRefreshBean refreshBean) {
		mRefreshBean = refreshBean;
	}

	/** Called on the main thread when a request got no usable reply (-4 HTTP error status, -5 no answer). */
	public void loadOnErr(int errorCode) {
	}

	/**
	 * The task URL (taken once), so loaders of one URL share their receivers and tell them apart by
	 * the extras.
	 */
	@Override
	public String getAction() {
		if (mAction == null) {
			mAction = initDownloadTask().mUrl;
		}
		return mAction;
	}

	public EnumLoadingStatus getLoadingStaus() {
		return mLoadingStatus;
	}

	@Override
	public void release() {
		super.release();
		mGeneration++;
		mLoadingStatus = EnumLoadingStatus.UnLoad;
		mLastGet = null;
		mLastPost = null;
	}

	/**
	 * Sends one request. tag (a paged loader's page request) is handed to parse as args[1] and to
	 * the hooks below.
	 */
	void request(Map<String, String> get, Map<String, String> post, boolean force, final Object tag) {
		DownloadCheckTask task = initDownloadTask();
		final int generation = mGeneration;
		mLoadingStatus = EnumLoadingStatus.Loading;
		NetRequest.start(mContext, task, get, post, mRefreshBean, force, new NetRequest.Callback() {
			@Override
			public void onReply(String body, HashMap<String, String> params, String requestKey,
					long serverMaxAgeMs, boolean fromCache) {
				if (generation != mGeneration || !isCurrent(tag)) {
					return;
				}
				String result;
				try {
					result = tag == null ? parse(body, params) : parse(body, params, tag);
				} catch (Exception e) {
					e.printStackTrace();
					result = e.toString();
				}
				boolean success = "OK".equals(result);
				if (success && !fromCache && mRefreshBean != null) {
					mRefreshBean.store(requestKey, body, serverMaxAgeMs);
				}
				mLoadingStatus = success ? EnumLoadingStatus.LoadSuccess : EnumLoadingStatus.LoadFail;
				onRequestOver(tag, success);
				sendBroadCast(mContext, success, result, params);
			}

			@Override
			public void onError(int code, String message, HashMap<String, String> params) {
				if (generation != mGeneration || !isCurrent(tag)) {
					return;
				}
				mLoadingStatus = EnumLoadingStatus.LoadFail;
				onRequestOver(tag, false);
				loadOnErr(code);
				sendBroadCast(mContext, false, message, params);
			}
		});
	}

	/** Whether the reply to the request with this tag is still wanted. */
	boolean isCurrent(Object tag) {
		return true;
	}

	/** After the reply to the request with this tag is parsed (or failed), before the broadcast. */
	void onRequestOver(Object tag, boolean success) {
	}
}
