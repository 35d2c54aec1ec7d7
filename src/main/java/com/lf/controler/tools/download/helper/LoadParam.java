package com.lf.controler.tools.download.helper;

import android.net.Uri;

import java.util.HashMap;

/**
 * The caller's GET and POST parameters of one request (for a paged loader: of one page set).
 */
public class LoadParam {

	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private final HashMap<String, String> mPostParams = new HashMap<String, String>();

	public LoadParam() {
	}

	public LoadParam(LoadParam other) {
		mParams.putAll(other.mParams);
		mPostParams.putAll(other.mPostParams);
	}

	public void addParams(String key, String value) {
		mParams.put(key, value);
	}

	/** Adds every query parameter of the uri. */
	public void addParams(Uri uri) {
		if (uri == null || uri.getQuery() == null) {
			return;
		}
		for (String name : uri.getQueryParameterNames()) {
			mParams.put(name, uri.getQueryParameter(name));
		}
	}

	public void addPostParams(String key, String value) {
		mPostParams.put(key, value);
	}

	public HashMap<String, String> getParams() {
		return mParams;
	}

	public HashMap<String, String> getPostParams() {
		return mPostParams;
	}
}
