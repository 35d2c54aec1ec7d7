// Stand-in for JD's Kepler SDK (com.kepler.jd): opens a JD page in the JD app when it is installed,
// and otherwise reports status 3 (no JD app), on which the app shows the page itself.
package com.kepler.jd.login;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final String JD_PACKAGE = "com.jingdong.app.mall";
    private static final int STATUS_NO_JD_APP = 3;

    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static void asyncInitSdk(Application application, String appKey, String keySecret,
                                    final AsyncInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public void openAppWebViewPage(Context context, final String url, KeplerAttachParameter parameter,
                                   final OpenAppAction action) {
        if (context.getPackageManager().getLaunchIntentForPackage(JD_PACKAGE) != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(JD_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // the JD app takes no such page: treated as no JD app
            }
        }
        action.onStatus(STATUS_NO_JD_APP, url);
    }
}
