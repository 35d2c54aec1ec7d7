// Stand-in for the Xiaomi push channel of Umeng Push (org.android.agoo): no such channel on this
// device, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
