// Stand-in for Umeng's common SDK (com.umeng.commonsdk): its start; the statistics service is not
// rebuilt, so nothing is started.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
