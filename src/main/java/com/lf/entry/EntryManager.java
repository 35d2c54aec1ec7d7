/*
 * Caches server-sent entry lists per list id in a process-wide singleton and keeps four maps in
 * step: mEntries holds what arrived, mStatus the load state of each id, mLoaders one loader per
 * requested ids string, and mVisible the ids last seen visible in each list. A request marks its
 * ids Loading. EntryLoader.parse then stores the entries, statuses and each filter's index, and
 * posts the broadcast to the main thread. init must come before load, because request reads the
 * key only when it sends.
 */
package com.lf.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server-driven entries (splash, banners, grids, popups...), kept per list id. load(ids) fetches
 * the lists of comma-separated ids from the entry server and then broadcasts getAction() with
 * "id" = ids and baseloader_status; get(ids) gives their entries minus those a filter hides now
 * (DayFilter "day", StartEndTimeFilter "saleTime"); goTo opens an entry's intent.
 */
public class EntryManager {

    private static final String TAG = "EntryManager";
    private static final String PATH = "/entrance/entry.json";

    /**
     * Created by the first getInstance call; it stores the application context, so the singleton
     * holds no Activity.
     */
    private static EntryManager mInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** list id -> all its entries as the server sent them */
    private final HashMap<String, ArrayList<Entry>> mEntries = new HashMap<>();
    /** list id -> loading status */
    private final HashMap<String, NetLoader.EnumLoadingStatus> mStatus = new HashMap<>();
    /** ids string -> its loader */
    private final HashMap<String, EntryLoader> mLoaders = new HashMap<>();
    /** list id -> the ids of its entries last reported visible */
    private final HashMap<String, String> mVisible = new HashMap<>();
    /** filter key -> filter */
    private final LinkedHashMap<String, BaseFilter> mFilters = new LinkedHashMap<>();
    private String mEntryKey;
    private String mUserId;

    /**
     * Filters pass a list id as the key. A broadcast goes out only when the visible-id string
     * changes: "a,b," before and "a," after sends one broadcast with id = key, while the same
     * entries staying visible sends nothing.
     */
    private final BaseFilter.OnFilterChangeListener mFilterChangeListener = new BaseFilter.OnFilterChangeListener() {
        @Override
        public void onChange(String key) {
            String visible = visibleIds(key);
            if (!visible.equals(mVisible.get(key))) {
                mVisible.put(key, visible);
                sendBroadcast(key, true, "OK");
            }
        }
    };

    private EntryManager(Context context) {
        // Falls back to the given context when it returns no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Filters are registered under their own keys; isHidden ignores any entry filter key that
        // has no registered filter.
        addFilter(new DayFilter(mContext));
        addFilter(new StartEndTimeFilter(mContext));
    }

    public static synchronized EntryManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EntryManager(context);
        }
        return mInstance;
    }

    /**
     * @return whether id is one of the comma-separated ids
     */
    public static boolean entryContains(String ids, String id) {
        // Both arguments may be lists. "a, b" and "c,b" match on b after trimming, but blank
        // pieces never match, so "x, " and " ,y" give false.
        if (ids == null || id == null) {
            return false;
        }
        for (String one : ids.split(",")) {
            for (String other : id.split(",")) {
                if (one.trim().equals(other.trim()) && !one.trim().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addFilter(BaseFilter filter) {
        filter.setOnFilterChangeListener(mFilterChangeListener);
        mFilters.put(filter.getKey(), filter);
    }

    /**
     * @param entryKey the app's key at the entry server
     */
    public void init(String entryKey) {
        mEntryKey = entryKey;
    }

    public void setUserId(String userId) {
        // TextUtils.equals treats two nulls as equal, so setting the same user again, or null
        // twice, keeps every cached status.
        if (!TextUtils.equals(mUserId, userId)) {
            mUserId = userId;
            // lists may differ per user: the next load asks the server again, and a load still
            // running for the previous user is dropped and asked again for this one
            ArrayList<String> running = new ArrayList<>();
            for (Map.Entry<String, EntryLoader> entry : mLoaders.entrySet()) {
                if (entry.getValue().getLoadingStaus() == NetLoader.EnumLoadingStatus.Loading) {
                    running.add(entry.getKey());
                }
                entry.getValue().release();
            }
            mLoaders.clear();
            // Clearing mStatus makes every id UnLoad, so the next load goes to the server.
            // mEntries is kept, so get still returns the previous user's entries until a reply
            // replaces them.
            mStatus.clear();
            for (String ids : running) {
                request(ids);
            }
        }
    }

    public String getAction() {
        // The action carries the package name, and sendBroadcast also sets the package, so only
        // this app's receivers get it.
        return mContext.getPackageName() + ".entry.EntryManager.LOAD";
    }

    /**
     * Lists loaded in this process are not asked for again (the broadcast still comes); use
     * refresh to ask the server anyway.
     */
    public void load(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        EntryLoader loader = mLoaders.get(ids);
        if (loader != null && loader.getLoadingStaus() == NetLoader.EnumLoadingStatus.Loading) {
            // its broadcast is on the way
            return;
        }
        if (getLoadingStatus(ids) == NetLoader.EnumLoadingStatus.LoadSuccess) {
            final String id = ids;
            // Posting to the main looper makes the cached case arrive later, like a network reply,
            // and never during the load call itself.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(id, true, "OK");
                }
            });
            return;
        }
        // UnLoad, LoadFail and partly loaded ids all fall through to a fresh request for the whole
        // ids string.
        request(ids);
    }

    public void refresh(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            request(ids);
        }
    }

    private void request(String ids) {
        // Loaders are keyed by the exact ids string, so "a,b" and "b,a" get separate loaders even
        // though they cover the same lists.
        EntryLoader loader = mLoaders.get(ids);
        if (loader == null) {
            loader = new EntryLoader(mContext);
            mLoaders.put(ids, loader);
        }
        for (String id : split(ids)) {
            // Each id is marked Loading before the call, so getLoadingStatus reports Loading at
            // once for any ids string that shares an id.
            mStatus.put(id, NetLoader.EnumLoadingStatus.Loading);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ids", ids);
        if (!TextUtils.isEmpty(mEntryKey)) {
            params.put("entry_key", mEntryKey);
        }
        if (!TextUtils.isEmpty(mUserId)) {
            params.put("user_id", mUserId);
        }
        loader.loadWithParams(params);
    }

    /**
     * @return the entries of the comma-separated list ids that no filter hides now; never null
     */
    public ArrayList<Entry> get(String ids) {
        ArrayList<Entry> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        // split trims and drops duplicates, so "a, a" returns a's entries once; unknown or
        // unloaded ids add nothing.
        for (String id : split(ids)) {
            ArrayList<Entry> list = mEntries.get(id);
            if (list == null) {
                continue;
            }
            for (Entry entry : list) {
                if (!isHidden(entry)) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    private boolean isHidden(Entry entry) {
        // An entry is hidden as soon as one registered filter says so; the filters are tried in
        // the entry's own key order.
        for (Map.Entry<String, String> filter : entry.getFilters().entrySet()) {
            BaseFilter f = mFilters.get(filter.getKey());
            if (f != null && f.doFilter(entry, filter.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return Loading while any of the ids loads, LoadSuccess when all are loaded, LoadFail when
     * one failed, else UnLoad
     */
    public NetLoader.EnumLoadingStatus getLoadingStatus(String ids) {
        // Examples: a=LoadSuccess with b=LoadFail gives LoadFail; a=LoadSuccess with b unknown
        // gives UnLoad; any Loading id returns Loading before failures are considered; a null or
        // empty string gives UnLoad because split returns no ids.
        boolean all = true;
        boolean failed = false;
        for (String id : split(ids)) {
            NetLoader.EnumLoadingStatus status = mStatus.get(id);
            if (status == NetLoader.EnumLoadingStatus.Loading) {
                return status;
            }
            if (status != NetLoader.EnumLoadingStatus.LoadSuccess) {
                all = false;
            }
            if (status == NetLoader.EnumLoadingStatus.LoadFail) {
                failed = true;
            }
        }
        if (failed) {
            return NetLoader.EnumLoadingStatus.LoadFail;
        }
        return all && !split(ids).isEmpty() ? NetLoader.EnumLoadingStatus.LoadSuccess : NetLoader.EnumLoadingStatus.UnLoad;
    }

    /**
     * Opens what the entry points at (its ParseableIntent) and counts the click.
     */
    public void goTo(Context context, Entry entry) {
        if (entry == null) {
            return;
        }
        // The click is counted before the intent check, so an entry without an intent still counts
        // as clicked.
        EntryStatistics.getInstance(mContext).onEvent(entry, EntryStatistics.EVENT_CLICK);
        if (TextUtils.isEmpty(entry.getIntent())) {
            return;
        }
        try {
            Intent intent = new ParseableIntent(context, entry.getIntent());
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "entry " + entry.getId() + " cannot be opened", e);
        }
    }

    /**
     * Counts that the entry was shown (DayFilter hides it for its number of days afterwards).
     */
    public void onShow(Entry entry) {
        if (entry != null) {
            EntryStatistics.getInstance(mContext).onEvent(entry, EntryStatistics.EVENT_SHOW);
        }
    }

    /**
     * Forgets every list and the user; later loads ask the server again.
     */
    public void release() {
        for (EntryLoader loader : mLoaders.values()) {
            loader.release();
        }
        mLoaders.clear();
        mEntries.clear();
        mStatus.clear();
        mVisible.clear();
        for (BaseFilter filter : mFilters.values()) {
            // Each filter's list-id index is cleared directly; the filters stay registered for the
            // next load.
            filter.mEntrys.clear();
        }
        // mUserId is reset but mEntryKey is kept, so init need not be called again.
        mUserId = null;
    }

    /**
     * Every requested id is stored even when the reply has no array for it, so a missing list
     * becomes an empty list with LoadSuccess rather than a failure.
     */
    private void onLoaded(ArrayList<String> ids, JSONObject data) {
        for (String id : ids) {
            ArrayList<Entry> list = new ArrayList<>();
            JSONArray array = data.optJSONArray(id);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        list.add(new Entry(item));
                    }
                }
            }
            mEntries.put(id, list);
            mStatus.put(id, NetLoader.EnumLoadingStatus.LoadSuccess);
            // Each filter receives only the entries that name its key; an empty result makes
            // setEntrys drop this id from that filter.
            for (BaseFilter filter : mFilters.values()) {
                ArrayList<Entry> filtered = new ArrayList<>();
                for (Entry entry : list) {
                    if (entry.getFilters().containsKey(filter.getKey())) {
                        filtered.add(entry);
                    }
                }
                filter.setEntrys(id, filtered);
            }
            // This only records a baseline, with no broadcast, because parse posts its own
            // broadcast afterwards; the baseline keeps the filter listener from re-sending
            // unchanged visibility.
            mVisible.put(id, visibleIds(id));
        }
    }

    private void onFailed(ArrayList<String> ids) {
        for (String id : ids) {
            // Only ids still Loading are changed, so an id already loaded by another reply keeps
            // LoadSuccess. An id with cached entries falls back to LoadSuccess, so a failed
            // refresh keeps showing the old list.
            if (mStatus.get(id) == NetLoader.EnumLoadingStatus.Loading) {
                mStatus.put(id, mEntries.containsKey(id)
                        ? NetLoader.EnumLoadingStatus.LoadSuccess : NetLoader.EnumLoadingStatus.LoadFail);
            }
        }
    }

    /**
     * Builds a comma-terminated id string, e.g. "7,9,"; a list whose entries are all hidden gives
     * "".
     */
    private String visibleIds(String id) {
        StringBuilder sb = new StringBuilder();
        for (Entry entry : get(id)) {
            sb.append(entry.getId()).append(',');
        }
        return sb.toString();
    }

    private void sendBroadcast(String ids, boolean success, String message) {
        Intent intent = new Intent(getAction());
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("baseloader_status", success);
        intent.putExtra("message", message);
        intent.putExtra("id", ids);
        mContext.sendBroadcast(intent);
    }

    /**
     * Example: " a,b,,a " gives [a, b], because pieces are trimmed, blanks dropped and repeats
     * kept once in first-seen order.
     */
    private static ArrayList<String> split(String ids) {
        ArrayList<String> result = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty() && !result.contains(id.trim())) {
                    result.add(id.trim());
                }
            }
        }
        return result;
    }

    /**
     * One request for one ids string: {"status":"ok","data":{list id: [entry, ...], ...}}.
     */
    private class EntryLoader extends NetLoader {

        EntryLoader(Context context) {
            super(context);
        }

        @Override
        public String parse(String body, Object... args) {
            @SuppressWarnings("unchecked")
            Map<String, String> params = (Map<String, String>) args[0];
            final String ids = params.get("ids");
            String result;
            try {
                JSONObject reply = new JSONObject(body);
                // Only status "ok" counts as success. A missing data object is treated as empty,
                // so every requested id still ends LoadSuccess with no entries.
                if ("ok".equals(reply.optString("status"))) {
                    JSONObject data = reply.optJSONObject("data");
                    onLoaded(split(ids), data != null ? data : new JSONObject());
                    result = "OK";
                } else {
                    onFailed(split(ids));
                    // The failure message uses the reply's message and falls back to its status
                    // text.
                    result = reply.optString("message", reply.optString("status"));
                }
            } catch (Exception e) {
                onFailed(split(ids));
                result = e.toString();
            }
            final boolean success = "OK".equals(result);
            final String message = result;
            // after this loader's own broadcast, in the order of the request
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(ids, success, message);
                }
            });
            return result;
        }

        @Override
        public void loadOnErr(int errorCode) {
            // loadOnErr gets no params, so the ids are found by looking this loader up in
            // mLoaders. A loader already removed from the map gets "", which marks no id failed
            // and broadcasts id = "".
            String ids = getLastIds();
            onFailed(split(ids));
            // Sent at once rather than posted to the main looper as parse does.
            sendBroadcast(ids, false, "error " + errorCode);
        }

        private String getLastIds() {
            for (Map.Entry<String, EntryLoader> entry : mLoaders.entrySet()) {
                if (entry.getValue() == this) {
                    return entry.getKey();
                }
            }
            return "";
        }

        @Override
        protected DownloadCheckTask initDownloadTask() {
            DownloadCheckTask task = new DownloadCheckTask();
            task.mIsSimple = true;
            String host = getContext().getString(R.string.entry_host);
            // A trailing separator on the configured host is cut, so joining PATH, which starts
            // with "/", gives one slash: "host/" becomes "host" + "/entrance/entry.json".
            if (host.endsWith(File.separator)) {
                host = host.substring(0, host.length() - 1);
            }
            task.mUrl = host + PATH;
            LoadUtils.addUniversalParam(getContext(), task);
            task.addParams("codeVersion", Consts.CODE_VERSION);
            return task;
        }
    }
}
