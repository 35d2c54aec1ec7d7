// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a conversation of the local store.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final int type;
    private final String userID;
    private final List<V2TIMMessage> messages = new ArrayList<>();
    private int unreadCount;
    private long lastTime;

    V2TIMConversation(int type, String userID) {
        this.type = type;
        this.userID = userID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Adds a message; one that the given user did not send counts as unread.
     */
    synchronized void add(V2TIMMessage message, String self) {
        messages.add(message);
        lastTime = message.getTimestamp();
        if (self == null || !self.equals(message.getSender())) {
            unreadCount++;
        }
    }

    /**
     * The messages, oldest first; reading them clears the unread count.
     */
    public synchronized List<V2TIMMessage> readMessages() {
        unreadCount = 0;
        return new ArrayList<>(messages);
    }

    long getLastTime() {
        return lastTime;
    }
}
