/*
 * Base for loaders that announce a finished load as an Android broadcast: subclasses implement
 * load and getAction, and sendBroadCast packs the outcome under STATUS, the text under MESSAGE and
 * any extras into one intent.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseLoader { 
	public static final String STATUS = "baseloader_status";
	public static final String MESSAGE = "message";

	protected abstract void load(Object... params);

	public abstract String getAction();

	protected final void sendBroadCast(Context context, boolean state, String message, HashMap<String, String> extras) {
		Intent intent = new Intent();
		intent.setAction(getAction());
		intent.putExtra(STATUS, state);
		intent.putExtra(MESSAGE, message);
		// Limits delivery to receivers in the caller's own package.
		intent.setPackage(context.getPackageName());
		if (extras != null) {
			// An extra keyed STATUS or MESSAGE replaces the value set above, since putExtra
			// overwrites an existing key.
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		context.sendBroadcast(intent);
	}

	public void release() {}; 
}
