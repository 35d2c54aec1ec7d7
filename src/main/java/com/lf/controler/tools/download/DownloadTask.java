package com.lf.controler.tools.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: the URL, its GET and POST form parameters and how the session cookie is handled.
 */
public class DownloadTask {
	/** The reply's session cookie is stored in the cookie file (login / register). */
	public static final int COOKIE_SAVE = 1;
	/** The stored cookie is sent with the request. */
	public static final int COOKIE_SEND = 2;

	public long mId;
	public String mUrl;
	/** A small text reply kept in memory (every task of the app sets it). */
	public boolean mIsSimple;
	public String cookiePath;
	public int cookieStatus;

	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, String> mPostParams = new LinkedHashMap<String, String>();

	public void addParams(String key, String value) {
		mParams.put(key, value);
	}

	public void addPostParams(String key, String value) {
		mPostParams.put(key, value);
	}

	/** The GET parameters (live map). */
	public Map<String, String> getParams() {
		return mParams;
	}

	/** The POST form parameters (live map). */
	public Map<String, String> getPostParams() {
		return mPostParams;
	}
}
