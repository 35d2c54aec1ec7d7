/*
 * Turns a pushed message into a system notification that opens an intent. The message content is
 * JSON with an "intent" string and an optional "text". On any parse or build failure the error is
 * printed and no notification is posted.
 */
package com.my.ui.m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lf.chat.view.ActicityChatRow;
import com.lf.tool.NotificationTool;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;

import org.json.JSONObject;

public class ActivityMsgHandler implements MyMsgHandler.MsgListener{
    public static final String DO_WHAT = "activity";

    private Context mContext;

    public ActivityMsgHandler(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onMsg(MsgBean msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg.getContent());
            String text = "点击查看";
            if(jsonObject.has("text")) {
                text = jsonObject.getString("text");
            }
            Intent intent = ActicityChatRow.createIntent(jsonObject.getString("intent"));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A component with an empty or null package is rebound to this app's package, keeping
            // its class name.
            if (intent.getComponent() != null && (intent.getComponent().getPackageName() == null || "".equals(intent.getComponent().getPackageName()))) {
                if (intent.getComponent().getClassName() != null) {
                    intent.setClassName(mContext, intent.getComponent().getClassName());
                }
            }
            NotificationTool.notify(mContext, "您有一条新消息", text, "msg", intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
