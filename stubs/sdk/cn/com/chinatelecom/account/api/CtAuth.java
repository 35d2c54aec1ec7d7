// Stand-in for China Telecom's account SDK (CtAuth): only its main-thread handler is used.
package cn.com.chinatelecom.account.api;

import android.os.Handler;
import android.os.Looper;

public class CtAuth {
    public static Handler mHandler = new Handler(Looper.getMainLooper());
}
