package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about other installed apps.
 */
public class ApkUtil {

    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
