// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): a message kept in the local store.
package com.tencent.imsdk.v2;

import java.util.UUID;

/**
 * Holds either a text or a custom element, marked by elemType; unlike the IM SDK, its timestamp is
 * package-private and in milliseconds.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    private final String msgID = UUID.randomUUID().toString();
    private final int elemType;
    private final V2TIMCustomElem customElem;
    private final V2TIMTextElem textElem;
    private String sender;
    private final long timestamp = System.currentTimeMillis();

    V2TIMMessage(V2TIMCustomElem customElem) {
        this.elemType = V2TIM_ELEM_TYPE_CUSTOM;
        this.customElem = customElem;
        this.textElem = null;
    }

    V2TIMMessage(V2TIMTextElem textElem) {
        this.elemType = V2TIM_ELEM_TYPE_TEXT;
        this.customElem = null;
        this.textElem = textElem;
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
     * The text of a text message; null for a custom message.
     */
    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    long getTimestamp() {
        return timestamp;
    }
}
