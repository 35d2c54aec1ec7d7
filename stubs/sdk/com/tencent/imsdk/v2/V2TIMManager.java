// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the real SDK needs its Android-only
// native library and Tencent's IM cloud; this one keeps the logged-in user's conversations and
// messages in memory on this device. Callbacks arrive on the main thread, as the SDK's do.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    /** Conversations of each user that has logged in on this device, by conversation user id. */
    private final Map<String, LinkedHashMap<String, V2TIMConversation>> store = new HashMap<>();
    private String loginUser;
    private V2TIMUserFullInfo selfInfo;

    protected V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public synchronized int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public void login(final String userID, String userSig, final V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            post(() -> callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty"));
            return;
        }
        synchronized (this) {
            loginUser = userID;
            if (!store.containsKey(userID)) {
                store.put(userID, new LinkedHashMap<>());
            }
        }
        post(callback::onSuccess);
    }

    public void logout(final V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
            selfInfo = null;
        }
        post(callback::onSuccess);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID,
                                       final V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(new V2TIMCustomElem(customData)), userID, callback);
    }

    public String sendC2CTextMessage(String text, String userID,
                                     final V2TIMValueCallback<V2TIMMessage> callback) {
        return send(new V2TIMMessage(new V2TIMTextElem(text)), userID, callback);
    }

    /**
     * Stand-in only, in place of the IM cloud: hands the logged-in user a message from senderID
     * (a C2C message, unread in the conversation with senderID) and tells the message listeners.
     * False when nobody is logged in.
     */
    public boolean deliverC2CMessage(String senderID, V2TIMMessage message) {
        message.setSender(senderID);
        if (!addMessage(V2TIMConversation.V2TIM_C2C, senderID, message)) {
            return false;
        }
        MESSAGE_MANAGER.notifyNewMessage(message);
        return true;
    }

    private String send(final V2TIMMessage message, String userID,
                        final V2TIMValueCallback<V2TIMMessage> callback) {
        String self = getLoginUser();
        if (self == null || TextUtils.isEmpty(userID)) {
            post(() -> callback.onError(self == null ? ERR_NOT_LOGGED_IN : ERR_INVALID_PARAMETERS,
                    "message not sent"));
            return message.getMsgID();
        }
        message.setSender(self);
        addMessage(V2TIMConversation.V2TIM_C2C, userID, message);
        post(() -> callback.onSuccess(message));
        return message.getMsgID();
    }

    public void setSelfInfo(V2TIMUserFullInfo info, final V2TIMCallback callback) {
        synchronized (this) {
            if (loginUser != null) {
                selfInfo = info;
            }
        }
        if (getLoginUser() == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
        } else {
            post(callback::onSuccess);
        }
    }

    /**
     * Files a message under a conversation of the logged-in user; false when nobody is logged in.
     */
    synchronized boolean addMessage(int type, String userID, V2TIMMessage message) {
        if (loginUser == null) {
            return false;
        }
        LinkedHashMap<String, V2TIMConversation> conversations = store.get(loginUser);
        V2TIMConversation conversation = conversations.get(userID);
        if (conversation == null) {
            conversation = new V2TIMConversation(type, userID);
            conversations.put(userID, conversation);
        }
        conversation.add(message, loginUser);
        return true;
    }

    /**
     * The logged-in user's conversations, latest message first; null when nobody is logged in.
     */
    synchronized List<V2TIMConversation> conversations() {
        if (loginUser == null) {
            return null;
        }
        List<V2TIMConversation> list = new ArrayList<>(store.get(loginUser).values());
        list.sort((a, b) -> Long.compare(b.getLastTime(), a.getLastTime()));
        return list;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
