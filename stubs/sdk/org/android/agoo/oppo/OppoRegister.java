// Stand-in for the OPPO push channel of Umeng Push (org.android.agoo): no such channel on this
// device, so registering does nothing.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
