/*
 * Abstract network loader that issues add, delete or update requests by tagging the request
 * parameters with a "method" value before passing them to the inherited loadWithParams. It also
 * keeps an in-memory map of items by key, which release() empties.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import java.util.HashMap;

/**
 * 增, 删, 改
 * 
 */
public abstract class OperateLoader<T> extends NetLoader {

	/**
	 * Parameter name that carries the operation; the three constants below are its possible
	 * values.
	 */
	public static String PARAM_KEY_METHOD = "method";
	public static String PARAM_METHOD_ADD = "add";
	public static String PARAM_METHOD_DEL = "del";
	public static String PARAM_METHOD_UPDATE = "update";

	/**
	 * Items stored by addData and read by getData; putting an existing key replaces the earlier
	 * item.
	 */
	HashMap<String, T> mDatas = new HashMap<String, T>();
	HashMap<String, T> mTempDatas = new HashMap<String, T>();

	public OperateLoader(Context context) {
		super(context);
	}

	public void add(LoadParam addParam) {
		// Writes the operation into the caller's LoadParam itself, then sends its query and post
		// params.
		addParam.addParams(PARAM_KEY_METHOD, PARAM_METHOD_ADD);
		loadWithParams(addParam.getParams(), addParam.getPostParams());
	}

	public void del(LoadParam addParam) {
		addParam.addParams(PARAM_KEY_METHOD, PARAM_METHOD_DEL);
		loadWithParams(addParam.getParams(), addParam.getPostParams());
	}

	public void update(LoadParam addParam) {
		addParam.addParams(PARAM_KEY_METHOD, PARAM_METHOD_UPDATE);
		loadWithParams(addParam.getParams(), addParam.getPostParams());
	}

	public void addData(String key, T t) {
		mDatas.put(key, t);
	}

	public T getData(String key) {
		return mDatas.get(key);
	}

	@Override
	public void release() {
		super.release();
		// The map is cleared only after the superclass has released its own state.
		mDatas.clear();
	}

	public String getMainKey() {
		return "id";
	}
}
