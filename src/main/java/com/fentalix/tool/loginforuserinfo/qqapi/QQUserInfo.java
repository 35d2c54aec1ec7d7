package com.fentalix.tool.loginforuserinfo.qqapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ user's profile as the QQ open SDK's get_user_info answers it, plus the user's openid.
 * toString gives the JSON that parseJson reads back (QQ keeps it in its preferences).
 */
public class QQUserInfo {
    private JSONObject mJson = new JSONObject();

    public void parseJson(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    public void setUserId(String userId) {
        try {
            mJson.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
