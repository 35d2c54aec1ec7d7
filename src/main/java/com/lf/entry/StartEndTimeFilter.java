/*
 * Decides whether an entry is outside its sale time. The entry's value is either a JSON array
 * whose first object holds an overall period and optional daily windows, or a single "yyyy/MM/dd
 * HH:mm:ss" timestamp. A receiver registered in the constructor re-notifies every entry key on
 * each system minute tick, so results are re-evaluated as time passes; release must be called to
 * unregister it.
 */
package com.lf.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartEndTimeFilter extends BaseFilter {

    /**
     * Reports a change for every key of the inherited entry map, but only when a listener is set.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mOnFilterChangeListener != null) {
                for (String key : mEntrys.keySet()) {
                    mOnFilterChangeListener.onChange(key);
                }
            }
        }
    };

    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Registering here pairs with the unregister in release; calling release twice would make the
     * second unregister throw.
     */
    public StartEndTimeFilter(Context context) {
        super(context);
        IntentFilter deviceFilter = new IntentFilter();
        deviceFilter.addAction(Intent.ACTION_TIME_TICK);
        mContext.registerReceiver(mReceiver, deviceFilter);
    }

    /**
     * Returns true when now is before start or after end, or when daily windows exist and none
     * contains now. Returns false inside a window, when the object has no window list, or on any
     * parse error.
     */
    @Override
    public boolean doFilter(Entry entry,String value) {
        try {
            Log.i("entry","doFilter  "+value);
            JSONArray array;
            // A value that is not a JSON array becomes an empty array and goes to the
            // single-timestamp branch.
            try {
                array= new JSONArray(value);
            } catch (JSONException e) {
                array = new JSONArray();
            }
            Date now = new Date();
            if(array.length()>0){
                JSONObject object =array.getJSONObject(0);
                Log.i("entry","doFilter  "+object.optString("startDay"));
                Log.i("entry","doFilter  "+object.optString("endDay"));
                String startTime = "2000/06/01 00:00:00";
                String endTime = "2220/06/01 00:00:00";
                // Absent keys keep the wide default bounds, so only the daily windows decide.
                if(object.has("startDay")){
                    startTime = object.getString("startDay");
                }
                if(object.has("endDay")){
                    endTime = object.getString("endDay");
                }

                Date start = mFormat.parse(startTime);
                Date end = mFormat.parse(endTime);
                if(now.compareTo(start)<0 ||now.compareTo(end)>0){
                    return true;
                }
                if(!object.has("everydaySaleTime")){
                    return false;
                }
                JSONArray everDay = object.getJSONArray("everydaySaleTime");
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                Date date = new Date(System.currentTimeMillis());
                String str = format.format(now);
                // Each window is today's date plus its times. With startTime "09:00:00" and
                // endTime "18:00:00", 12:30 returns false and 20:00 returns true. Bounds are
                // exclusive, so exactly 09:00:00 counts as outside.
                for(int i =0;i<everDay.length();i++){
                    JSONObject curObj = everDay.getJSONObject(i);
                    Log.i("entry","curObj  "+curObj.toString());
                    Date starTimeDdate = mFormat.parse(str+" "+curObj.getString("startTime"));
                    Log.i("entry","starTimeDdate  "+starTimeDdate.toString());
                    Date endTimeDate  = mFormat.parse(str+" "+curObj.getString("endTime"));
                    Log.i("entry","endTimeDdate  "+endTimeDate.toString());

                    if(now.compareTo(starTimeDdate)>0 && now.compareTo(endTimeDate)<0){
                        return false;
                    }
                }
                return true;

            }else{
                // Here the whole value is one timestamp, and the method returns true only while
                // now is earlier than it; "[]" fails to parse and returns false.
                Date date = mFormat.parse(value);
                Date now1 = new Date();
                if (now1.compareTo(date) < 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing startTime or endTime in a window, returns false.
            Log.i("ccc","Exception  "+e.toString());
            return false;
        }
        return false;
    }

    @Override
    public void release() {
        mContext.unregisterReceiver(mReceiver);
        super.release();
    }

    @Override
    public String getKey() {
        return "saleTime";
    }
}
