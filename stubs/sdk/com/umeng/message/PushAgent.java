// Stand-in for Umeng Push (com.umeng.message): the real SDK needs its Android-only native
// libraries and Umeng's push cloud. Here no push channel exists: registering reports failure,
// alias calls report failure, and no message arrives.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static final String ERR_NO_CHANNEL = "-1";
    private static final String NO_CHANNEL = "no push channel on this device";

    private static PushAgent instance;

    private boolean notificationOnForeground = true;
    private UmengMessageHandler messageHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        post(() -> callback.onFailure(ERR_NO_CHANNEL, NO_CHANNEL));
    }

    public void setNotificationOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setAlias(String alias, String type, final UTrack.ICallBack callback) {
        post(() -> callback.onMessage(false, NO_CHANNEL));
    }

    public void deleteAlias(String alias, String type, final UTrack.ICallBack callback) {
        post(() -> callback.onMessage(false, NO_CHANNEL));
    }

    public void onAppStart() {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
