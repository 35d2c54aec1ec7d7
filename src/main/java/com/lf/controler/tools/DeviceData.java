package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Facts about the device: a device id kept for this install and the system version.
 */
public class DeviceData {

    private static final String PREFS = "device_data";
    private static final String KEY_DID = "did";

    private static String sDid;

    /**
     * Makes the device id once (the system's ANDROID_ID, else a random one) and keeps it.
     */
    public static void initDid(Context context) {
        getDid(context);
    }

    public static String getDid(Context context) {
        if (!TextUtils.isEmpty(sDid)) {
            return sDid;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String did = sp.getString(KEY_DID, null);
        if (TextUtils.isEmpty(did)) {
            did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(did)) {
                did = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(KEY_DID, did).commit();
        }
        sDid = did;
        return did;
    }

    /**
     * @return the system name and version, e.g. "Android 15"
     */
    public static String getOSUserVer() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
