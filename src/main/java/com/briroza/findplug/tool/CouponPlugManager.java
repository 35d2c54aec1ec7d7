package com.briroza.findplug.tool;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Checks the three permissions the find-coupon plug needs: notification access, its
 * accessibility service and drawing over other apps.
 */
public class CouponPlugManager {

    /** True when the user gave this app notification access. */
    public static boolean notificationListenerEnable(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return !TextUtils.isEmpty(listeners) && listeners.contains(context.getPackageName());
    }

    /** True when CouponPlugService is on in the accessibility settings. */
    public static boolean isAccessibilitySettingsOn(Context context) {
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED) != 1) {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        String service = context.getPackageName() + "/" + CouponPlugService.class.getName();
        for (String s : services.split(":")) {
            if (s.equalsIgnoreCase(service)) {
                return true;
            }
        }
        return false;
    }

    /** True when the app may draw over other apps. */
    public static boolean getAppOps(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
