/*
 * Reports usage events to the statistics server through one shared EventLoader. Each event becomes
 * a request with "event" and an optional "value" parameter. onceEvent guards a report with a flag
 * kept in SharedPreferences. onResume and onPause must be called in pairs with the same context:
 * onResume stores a start time under the screen name, and onPause removes it and turns the elapsed
 * time into a page_duration event.
 */
package com.lf.tools.datacollect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.R;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * The app's usage statistics: each event (an id and an optional value) is reported to the
 * statistics server; a once-event only the first time on this install; onResume/onPause of a
 * screen report how long it was shown (event "page_duration", value "ScreenName-seconds").
 */
public class DataCollect {

    /**
     * Appended to the app_host string resource to form the request address.
     */
    private static final String PATH = "/statistics/event.json";
    private static final String PREFS = "data_collect";

    /**
     * One instance per process; the Context passed to the first getInstance call fixes which
     * context it keeps.
     */
    private static DataCollect mInstance;

    private final Context mContext;
    private final EventLoader mLoader;
    /** screen name -> when it was resumed */
    private final HashMap<String, Long> mResumed = new HashMap<>();

    private DataCollect(Context context) {
        // Keeping the application context means the singleton does not hold on to the first
        // caller's Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLoader = new EventLoader(mContext);
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static synchronized DataCollect getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataCollect(context);
        }
        return mInstance;
    }

    public void addEvent(Context context, String eventId) {
        addEvent(context, eventId, null);
    }

    public void addEvent(Context context, String eventId, String value) {
        // A null or empty id is dropped without any request.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("event", eventId);
        // With no value, the request carries only the event id and the universal parameters.
        if (value != null) {
            params.put("value", value);
        }
        mLoader.loadWithParams(params);
    }

    /**
     * Reports the event only the first time it happens on this install.
     */
    public void onceEvent(Context context, String eventId) {
        // Uses the kept context, not the argument, so the flags live in one preferences file
        // whatever context is passed.
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "once_" + eventId;
        if (sp.getBoolean(key, false)) {
            return;
        }
        // The flag is written with commit before the report is sent, so a failed request still
        // counts as done and the event is never retried.
        sp.edit().putBoolean(key, true).commit();
        addEvent(context, eventId);
    }

    public void onResume(Context context) {
        // Keyed by screen name; a second resume before a pause overwrites the start time.
        mResumed.put(screenName(context), System.currentTimeMillis());
    }

    public void onPause(Context context) {
        // Removing the entry means a pause without a matching resume reports nothing.
        Long resumed = mResumed.remove(screenName(context));
        if (resumed != null) {
            // Truncates to whole seconds: resumed at 10000 ms and paused at 73900 ms gives 63900 /
            // 1000 = 63, so the value becomes e.g. "MainActivity-63".
            long seconds = (System.currentTimeMillis() - resumed) / 1000;
            addEvent(context, "page_duration", screenName(context) + "-" + seconds);
        }
    }

    private static String screenName(Context context) {
        // Activities are named by their simple class name. Other contexts use their string form,
        // which is only the same between onResume and onPause when both get that same context.
        return context instanceof Activity ? context.getClass().getSimpleName() : String.valueOf(context);
    }

    /**
     * GET app_host/statistics/event.json with event (+ value) and the universal parameters.
     */
    private static class EventLoader extends NetLoader {

        EventLoader(Context context) {
            super(context);
        }

        @Override
        public String parse(String body, Object... args) {
            try {
                JSONObject reply = new JSONObject(body);
                // The reply counts as "OK" only when its status is "ok"; otherwise the server's
                // message is returned. A body that is not JSON yields the exception text.
                return "ok".equals(reply.optString("status")) ? "OK" : reply.optString("message");
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            String host = getContext().getString(R.string.app_host);
            // Drops one trailing separator so the host joined with PATH does not get a double
            // slash.
            if (host.endsWith(File.separator)) {
                host = host.substring(0, host.length() - 1);
            }
            task.mUrl = host + PATH;
            // Adds the shared request parameters after the address is set.
            LoadUtils.addUniversalParam(getContext(), task);
            return task;
        }
    }
}
