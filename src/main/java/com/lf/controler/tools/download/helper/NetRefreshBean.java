package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * A loader's refresh policy: for how long a successful reply to the same request is reused. Replies
 * are kept in memory for the process; with a Context the timed ones (Time_Hour, Time_Day) are also
 * kept in the preferences "net_refresh_cache", so they outlive the process.
 */
public class NetRefreshBean {

	private static final long HOUR_MS = 60L * 60 * 1000;
	private static final String PREFS = "net_refresh_cache";
	private static final HashMap<String, Cached> mMemory = new HashMap<String, Cached>();

	private final NetEnumRefreshTime mRefreshTime;
	private Context mContext;
	private int mTimeValue = 1;

	private static class Cached {
		final String body;
		/** Time after which the reply is stale, Long.MAX_VALUE for never. */
		final long expiresAt;

		Cached(String body, long expiresAt) {
			this.body = body;
			this.expiresAt = expiresAt;
		}
	}

	public NetRefreshBean(NetEnumRefreshTime refreshTime) {
		mRefreshTime = refreshTime == null ? NetEnumRefreshTime.None : refreshTime;
	}

	public void setContext(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
	}

	/** Number of hours (Time_Hour) or days (Time_Day) a reply is reused. */
	public void setTimeValue(int timeValue) {
		mTimeValue = timeValue;
	}

	/** The reply still valid for this request, or null. */
	String lookup(String requestKey) {
		if (mRefreshTime == NetEnumRefreshTime.None) {
			return null;
		}
		long now = System.currentTimeMillis();
		synchronized (mMemory) {
			Cached cached = mMemory.get(requestKey);
			if (cached != null && now < cached.expiresAt) {
				return cached.body;
			}
		}
		if (isTimed() && mContext != null) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			long savedAt = prefs.getLong(requestKey + "#time", 0);
			String body = prefs.getString(requestKey, null);
			if (body != null && now < savedAt + timedLifetime()) {
				return body;
			}
		}
		return null;
	}

	/** Keeps a successful reply; serverMaxAgeMs is the lifetime the server gave (-1 = none). */
	void store(String requestKey, String body, long serverMaxAgeMs) {
		long now = System.currentTimeMillis();
		long expiresAt;
		switch (mRefreshTime) {
			case Activity:
				expiresAt = Long.MAX_VALUE;
				break;
			case Server:
				if (serverMaxAgeMs <= 0) {
					return;
				}
				expiresAt = now + serverMaxAgeMs;
				break;
			case Time_Hour:
			case Time_Day:
				expiresAt = now + timedLifetime();
				if (mContext != null) {
					mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
							.putString(requestKey, body).putLong(requestKey + "#time", now).apply();
				}
				break;
			default:
				return;
		}
		synchronized (mMemory) {
			mMemory.put(requestKey, new Cached(body, expiresAt));
		}
	}

	private boolean isTimed() {
		return mRefreshTime == NetEnumRefreshTime.Time_Hour || mRefreshTime == NetEnumRefreshTime.Time_Day;
	}

	private long timedLifetime() {
		return mTimeValue * (mRefreshTime == NetEnumRefreshTime.Time_Day ? 24 * HOUR_MS : HOUR_MS);
	}
}
