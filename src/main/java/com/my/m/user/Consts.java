/*
 * Supplies the user endpoints' host and app key. Values set through the protected setters win.
 * Otherwise it falls back to the app_absolute_host resource plus /account, and the app_key
 * resource.
 */
package com.my.m.user;

import android.content.Context;

import com.my.m.R;

public class Consts {

    private static String HOST;
    private static String APP_KEY;

    protected static void setHost(String host) {
        HOST = host;
    }

    public static String getHost(Context pContext) {
        return HOST == null ? pContext.getString(R.string.app_absolute_host) + "/account" : HOST;
    }

    protected static void setAppKey(String appKey) {
        APP_KEY = appKey;
    }

    protected static String getAppKey(Context pContext) {
        return APP_KEY == null ? pContext.getString(R.string.app_key) : APP_KEY;
    }
}
