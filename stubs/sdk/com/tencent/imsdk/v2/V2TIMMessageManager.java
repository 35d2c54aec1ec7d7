// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): makes messages and files them locally.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(new V2TIMCustomElem(data));
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text));
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners of a message that reached the logged-in user, on the main thread.
     */
    void notifyNewMessage(final V2TIMMessage msg) {
        V2TIMManager.post(() -> {
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(msg);
            }
        });
    }

    /**
     * Files the message under the C2C conversation with userID as sent by sender, without sending.
     */
    public String insertC2CMessageToLocalStorage(final V2TIMMessage msg, String userID, String sender,
                                                 final V2TIMValueCallback<V2TIMMessage> callback) {
        if (msg == null || TextUtils.isEmpty(userID)) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no message or user"));
            return null;
        }
        msg.setSender(sender);
        if (!V2TIMManager.getInstance().addMessage(V2TIMConversation.V2TIM_C2C, userID, msg)) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return null;
        }
        V2TIMManager.post(() -> callback.onSuccess(msg));
        return msg.getMsgID();
    }
}
