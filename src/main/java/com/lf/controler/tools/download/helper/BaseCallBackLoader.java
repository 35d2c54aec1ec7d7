/*
 * Base for loaders that report a finished load through a listener callback instead of a broadcast:
 * subclasses implement load and getLoaderListener, and sendBroadCast hands the outcome, message
 * and extras to that listener along with this loader.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public abstract class BaseCallBackLoader {
	public static final String STATUS = "baseloader_status";
	public static final String MESSAGE = "message";

	protected abstract void load(Object... params);

	protected final void sendBroadCast(Context context, boolean state,
			String message, HashMap<String, String> extras) {
		Log.i("entry_test", "#########loadAllRebateCoupon  sendBroadCast " + message);
		// The context argument is unused here, and getLoaderListener must not return null.
		getLoaderListener().onloadOver(state, message, extras, this);
	}

	public abstract LoaderListener getLoaderListener();

	public void release() {}; 

	public static interface LoaderListener {
		public void onloadOver(boolean state, String message,
				HashMap<String, String> extras, BaseCallBackLoader loader);
	}
}
