// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): makes messages and files them locally.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

public class V2TIMMessageManager {

    V2TIMMessageManager() {
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(new V2TIMCustomElem(data));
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
