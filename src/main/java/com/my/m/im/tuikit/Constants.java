/*
 * Shared string key names; CHAT_INFO equals the extra key IMConversationActivity uses to pass
 * ChatInfo.
 */
package com.my.m.im.tuikit;

public class Constants {
    public static final String ICON_URL = "icon_url";
    public static final String USERINFO = "userInfo";
    public static final String CHAT_INFO = "chatInfo";
    public static final String ACCOUNT="account";
    public static final String PWD="password";
    public static final String ROOM="room";
    public static final String AUTO_LOGIN="auto_login";
    public static final String LOGOUT="logout";
}
