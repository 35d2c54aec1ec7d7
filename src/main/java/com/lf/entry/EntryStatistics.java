package com.lf.entry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per entry, when it was last shown and last clicked (kept across starts).
 */
public class EntryStatistics {

    public static final String EVENT_SHOW = "EVENT_SHOW";
    public static final String EVENT_CLICK = "EVENT_CLICK";

    private static EntryStatistics mInstance;
    private final SharedPreferences mPrefs;

    private EntryStatistics(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPrefs = app.getSharedPreferences("entry_statistics", Context.MODE_PRIVATE);
    }

    public static synchronized EntryStatistics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EntryStatistics(context);
        }
        return mInstance;
    }

    public void onEvent(Entry entry, String event) {
        mPrefs.edit().putLong(event + "_" + entry.getId(), System.currentTimeMillis()).apply();
    }

    /**
     * @return the time in ms of the last such event, or -1 when there was none
     */
    public long getEventTime(Entry entry, String event) {
        return mPrefs.getLong(event + "_" + entry.getId(), -1);
    }
}
