// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): pages through the local conversations.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    /**
     * Up to count conversations from position nextSeq on, latest message first.
     */
    public void getConversationList(long nextSeq, int count,
                                    final V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> all = V2TIMManager.getInstance().conversations();
        if (all == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        final int to = Math.min(from + Math.max(count, 0), all.size());
        final List<V2TIMConversation> page = new ArrayList<>(all.subList(from, to));
        V2TIMManager.post(() -> callback.onSuccess(new V2TIMConversationResult(page, to, to == all.size())));
    }

    /**
     * The logged-in user's conversation with the given user id, or null.
     */
    public V2TIMConversation getConversation(String userID) {
        List<V2TIMConversation> all = V2TIMManager.getInstance().conversations();
        if (all != null) {
            for (V2TIMConversation conversation : all) {
                if (conversation.getUserID().equals(userID)) {
                    return conversation;
                }
            }
        }
        return null;
    }
}
