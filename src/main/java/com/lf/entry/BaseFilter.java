package com.lf.entry;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A rule that hides entries. Entries name the rule by getKey() and give it a value; doFilter
 * returns true when the entry must be hidden now.
 */
public abstract class BaseFilter {

    protected Context mContext;
    /**
     * Entry list ids (as EntryManager.get takes them) with the entries that use this filter.
     */
    protected Map<String, ArrayList<Entry>> mEntrys = new ConcurrentHashMap<>();
    protected OnFilterChangeListener mOnFilterChangeListener;

    public BaseFilter(Context context) {
        mContext = context;
    }

    /**
     * @return true to hide the entry
     */
    public abstract boolean doFilter(Entry entry, String value);

    public abstract String getKey();

    void setOnFilterChangeListener(OnFilterChangeListener listener) {
        mOnFilterChangeListener = listener;
    }

    /**
     * Replaces the entries of list id that use this filter (none: the list is forgotten).
     */
    void setEntrys(String listId, ArrayList<Entry> entries) {
        if (entries.isEmpty()) {
            mEntrys.remove(listId);
        } else {
            mEntrys.put(listId, entries);
        }
    }

    public void release() {
        mEntrys.clear();
    }

    /**
     * Told when the result of the filter may have changed for the entries of a list id.
     */
    public interface OnFilterChangeListener {
        void onChange(String key);
    }
}
