/*
 * Application subclass holding the broadcast action GetGoodsIdActivity uses for goods ids, a
 * process-wide static string starting empty, and a handler.
 */
package com.briroza.findplug;

import android.os.Handler;

import com.lf.app.App;

public class PlugApplication extends App {

    public static final String COUPON_ID_GET        = "com.briroza.findcoupon.id.get";

    public static String                mCurCopy   = "";
    public Handler mHandler= new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

        // Compares the current process name with the package name to tell whether this is the main
        // process.
        String currentProcessName = getCurProcessName(this);
        boolean isMainProcess = getPackageName().equals(currentProcessName);
    }
}
