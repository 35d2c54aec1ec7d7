/*
 * Opens a url through the Kepler web view service. When the callback reports status 3, it shows
 * the url in the app's WebActivity instead. One shared instance keeps the context from the latest
 * open call, and the callback later uses that context to start the activity.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.lf.view.tools.activity.WebActivity;

public class OpenJDManager {

    private Context mContext;
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    /**
     * The handler is bound to the main looper. onStatus work is posted through it, so
     * startActivity runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static OpenJDManager mOpenJDManager;

    /**
     * This single callback object is reused for every open call.
     */
    OpenAppAction mOpenAppAction = new OpenAppAction() {

        @Override
        public void onStatus(final int status, final String url) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Only status 3 does anything; every other status is ignored here.
                    if (status == 3) {
                        Log.i("ccc", "OpenAppAction_result_NoJDAPP");
                        //没有安装京东
                        Intent intent = new Intent();
                        intent.setClass(mContext, WebActivity.class);
                        intent.putExtra("url", url);
                        mContext.startActivity(intent);
                    }
                }
            });

        }
    };

    private OpenJDManager() {

    }

    public static OpenJDManager getInstance() {
        if (mOpenJDManager == null) {
            mOpenJDManager = new OpenJDManager();
        }
        return mOpenJDManager;
    }

    public void open(Context context, String url) {
        // Each call overwrites the context, so a pending callback starts the activity from the
        // context of the most recent open.
        mContext = context;
        KeplerApiManager.getWebViewService().openAppWebViewPage(context,
                url,
                mKeplerAttachParameter, mOpenAppAction);
    }
}
