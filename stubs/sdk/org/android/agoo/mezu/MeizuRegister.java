// Stand-in for the Meizu push channel of Umeng Push (org.android.agoo): no such channel on this
// device, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
