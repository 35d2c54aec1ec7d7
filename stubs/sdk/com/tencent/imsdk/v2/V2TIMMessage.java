// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a message kept in the local store.
package com.tencent.imsdk.v2;

import java.util.UUID;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final String msgID = UUID.randomUUID().toString();
    private final int elemType;
    private final V2TIMCustomElem customElem;
    private String sender;
    private final long timestamp = System.currentTimeMillis();

    V2TIMMessage(V2TIMCustomElem customElem) {
        this.elemType = V2TIM_ELEM_TYPE_CUSTOM;
        this.customElem = customElem;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    /**
     * Only custom messages are made here, so no message has a text element.
     */
    public V2TIMTextElem getTextElem() {
        return null;
    }

    long getTimestamp() {
        return timestamp;
    }
}
