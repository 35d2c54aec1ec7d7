/*
 * Filter keyed "day" that passes an entry only while fewer than the configured number of days have
 * passed since its recorded show event.
 */
package com.lf.entry;

import android.content.Context;
import android.util.Log;

public class DayFilter extends BaseFilter {

    public DayFilter(Context context) {
        super(context);
    }

    @Override
    public boolean doFilter(Entry entry, String filterValue) {
        long value = EntryStatistics.getInstance(mContext).getEventTime(
                entry, "EVENT_SHOW");

        Log.i("ccc", "filter: entry="+entry.getId()+", "+filterValue);
        Log.i("ccc", "filter: entry=time  "+value);
        // A negative time means no show was recorded, so the entry is rejected.
        if (value < 0) {
            return false;
        }
        // Both times become whole epoch days, so a show just before midnight UTC checked just
        // after counts as one day.
        long valueTime = value / (1000 * 3600 * 24);
        long currentTime = System.currentTimeMillis() / (1000 * 3600 * 24);
        long subValue = currentTime - valueTime;
        int filterTime = Integer.parseInt(filterValue);
        Log.i("ccc", "filter: entry=delay  "+subValue);
        // With filterValue "3", a show two days ago gives 2 < 3 and passes, but three days ago
        // fails; a non-numeric value makes parseInt throw.
        return subValue < filterTime;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getKey() {
        return "day";
    }
}
