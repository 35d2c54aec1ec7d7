package com.lf.tools.comm;

import org.json.JSONObject;

/**
 * A pushed message: {"do_what": kind, "content": {...}, "send_id": sender, ...}. content may be a
 * JSON object or text; getContent() gives it as text.
 */
public class MsgBean {

    private final String mJson;
    private final String mDowhat;
    private final String mContent;
    private final String mSendId;

    public MsgBean(String json) {
        mJson = json;
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }
        mDowhat = object.optString("do_what", null);
        Object content = object.opt("content");
        mContent = content == null || content == JSONObject.NULL ? null : content.toString();
        mSendId = object.optString("send_id", null);
    }

    public String getDowhat() {
        return mDowhat;
    }

    public String getContent() {
        return mContent;
    }

    public String getSendId() {
        return mSendId;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
