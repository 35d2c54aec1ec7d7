// Stand-in for the vivo push channel of Umeng Push (org.android.agoo): no such channel on this
// device, so registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
