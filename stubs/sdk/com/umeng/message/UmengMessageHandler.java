// Stand-in for Umeng Push (com.umeng.message): handles an arriving push message; a null
// notification leaves the default one, and the stand-in shows none.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage message) {
    }

    public Notification getNotification(Context context, UMessage message) {
        return null;
    }
}
