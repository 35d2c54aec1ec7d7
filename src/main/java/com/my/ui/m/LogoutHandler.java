/*
 * Opens the account-error screen when a logout message arrives, copying the message JSON's
 * "title", "msg" and "desc" strings into the launch extras. If parsing fails or any of those
 * fields is missing, the JSONException is printed and nothing is started.
 */
package com.my.ui.m;

import android.content.Context;
import android.content.Intent;

import com.lf.app.App;
import com.lf.coupon.activity.AccountErrorActivity;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutHandler implements MyMsgHandler.MsgListener {

    public static final String DO_WHAT = "logout";

    private Context mContext;

    public LogoutHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMsg(MsgBean msgBean) {
        try {
            JSONObject obj = new JSONObject(msgBean.getContent());
            Intent intent2 = new Intent(App.mContext, AccountErrorActivity.class);
            // NEW_TASK is needed because the handler's context may not be an Activity; the intent
            // is built with App's context but started from mContext.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("title",obj.getString("title"));
            intent2.putExtra("msg",obj.getString("msg"));
            intent2.putExtra("desc",obj.getString("desc"));
            mContext.startActivity(intent2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
