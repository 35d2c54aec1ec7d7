// Stand-in for the Meizu push channel of Umeng Push (org.android.agoo): its message receiver;
// no Meizu push service sends to it here, so it ignores what it gets.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
