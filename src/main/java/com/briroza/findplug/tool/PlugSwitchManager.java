package com.briroza.findplug.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The find-coupon plug's on/off switches (spf_plug_auto, spf_plug_self, spf_plug_self_activity,
 * spf_plug_self_topview, spf_plug_switch_auto, spf_plug_switch_self), kept in SharedPreferences.
 */
public class PlugSwitchManager {

    private static final String SPF_NAME = "spf_plug_switch";

    public static boolean getSwitch(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void refreshSwitch(Context context, String key, boolean on) {
        prefs(context).edit().putBoolean(key, on).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }
}
