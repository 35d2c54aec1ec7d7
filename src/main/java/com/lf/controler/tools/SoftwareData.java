package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about this app: its version, manifest meta-data, and how often and since when the user
 * opens it.
 */
public class SoftwareData {

    private static final String PREFS = "software_data";
    private static final String KEY_OPEN_COUNT = "open_count";
    private static final String KEY_FIRST_OPEN = "first_open_time";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * @return the versionName of the app (the name keeps its spelling for the callers)
     */
    public static String getAppliactionVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the application's meta-data value under key as text, or null when absent
     */
    public static String getMetaData(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Records one open of the app by the user; the first one also sets the first-open time.
     */
    public static void userOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (!sp.contains(KEY_FIRST_OPEN)) {
            editor.putLong(KEY_FIRST_OPEN, System.currentTimeMillis());
        }
        editor.putInt(KEY_OPEN_COUNT, sp.getInt(KEY_OPEN_COUNT, 0) + 1);
        editor.commit();
    }

    /**
     * @return how many times userOpen was recorded
     */
    public static int getOpenCount(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_OPEN_COUNT, 0);
    }

    /**
     * @return whole days since the first recorded open (0 on the first day or before any open)
     */
    public static int getUserDays(Context context) {
        long first = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getLong(KEY_FIRST_OPEN, System.currentTimeMillis());
        return (int) ((System.currentTimeMillis() - first) / DAY);
    }
}
