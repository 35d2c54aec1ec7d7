// Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit): starts, logs in and out of the IM
// stand-in (com.tencent.imsdk.v2) and tells the app's IM listeners about the connection and the
// messages that arrive.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login needs init to have run first; a successful login calls onConnected on every added listener
 * before the caller's callback, and each received message is passed on to them.
 */
public class TUIKit {
    private static final String MODULE = "TUIKit";
    private static final int ERR_NOT_INITIALIZED = 6013;

    private static final TUIKitConfigs CONFIGS = new TUIKitConfigs();
    private static final List<IMEventListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final V2TIMAdvancedMsgListener MESSAGE_LISTENER = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            for (IMEventListener listener : LISTENERS) {
                listener.onNewMessage(msg);
            }
        }
    };
    private static Context appContext;

    public static TUIKitConfigs getConfigs() {
        return CONFIGS;
    }

    /**
     * appId and configs are ignored here, unlike TUIKit, which starts the IM SDK with them.
     */
    public static void init(Context context, int appId, TUIKitConfigs configs) {
        appContext = context.getApplicationContext();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(MESSAGE_LISTENER);
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void login(String userId, String userSig, final IUIKitCallBack callback) {
        if (appContext == null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onError(MODULE, ERR_NOT_INITIALIZED, "TUIKit is not initialized"));
            return;
        }
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                for (IMEventListener listener : LISTENERS) {
                    listener.onConnected();
                }
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }
        });
    }
}
