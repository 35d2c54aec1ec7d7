package com.lf.controler.tools.download.helper;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A NetLoader whose reply {"status":"ok","data":{...}} becomes one bean (get()); any other status
 * is a failure with the reply's "message".
 */
public abstract class BeanNetLoader extends NetLoader {

	private Object mBean;

	/** initialBean is what get() returns until a reply has been parsed successfully. */
	public BeanNetLoader(Context context, Object initialBean) {
		super(context);
		mBean = initialBean;
	}

	public Object get() {
		return mBean;
	}

	public void loadResource() {
		loadWithParams(null);
	}

	public void loadResource(HashMap<String, String> get) {
		loadWithParams(get);
	}

	public void loadResource(HashMap<String, String> get, HashMap<String, String> post) {
		loadWithParams(get, post);
	}

	/** Sends the last request again, past the refresh cache. */
	public void refreshResource() {
		refresh();
	}

	protected Result<Object> onParse(String body) {
		Result<Object> result = new Result<Object>();
		try {
			JSONObject root = new JSONObject(body);
			if ("ok".equals(root.getString("status"))) {
				result.mBean = onParseBean(root.getJSONObject("data"));
				result.mIsSuccess = true;
			} else {
				result.mIsSuccess = false;
				result.mMessage = root.optString("message", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.mIsSuccess = false;
			result.mMessage = e.toString();
		}
		return result;
	}

	/** Makes the bean of the reply's data object; by default the data object itself. */
	public Object onParseBean(JSONObject data) {
		return data;
	}

	@Override
	public String parse(String body, Object... args) {
		Result<Object> result = onParse(body);
		if (result.mIsSuccess) {
			mBean = result.mBean;
			return "OK";
		}
		return result.mMessage;
	}
}
