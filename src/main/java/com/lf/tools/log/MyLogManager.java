/*
 * Singleton that writes one info log line naming the package, the device maker, the model and the
 * SDK level. mInited makes every call after the first logged one a no-op.
 */
package com.lf.tools.log;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: initMobileMessage notes the device the process runs on once, at start.
 */
public class MyLogManager {

    private static final String TAG = "MyLogManager";
    private static MyLogManager mInstance;
    private boolean mInited;

    public static synchronized MyLogManager getInstance() {
        if (mInstance == null) {
            mInstance = new MyLogManager();
        }
        return mInstance;
    }

    public void initMobileMessage(Context context) {
        // A null context returns before mInited is set, so a later call with a real context still
        // logs.
        if (mInited || context == null) {
            return;
        }
        mInited = true;
        Log.i(TAG, "package=" + context.getPackageName() + " device=" + android.os.Build.MANUFACTURER
                + " " + android.os.Build.MODEL + " sdk=" + android.os.Build.VERSION.SDK_INT);
    }
}
