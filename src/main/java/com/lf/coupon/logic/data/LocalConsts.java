/*
 * Holds shared constants. HOST is read once from the "app_host" string when the class is first
 * initialised, so App must already be able to supply strings by then.
 */
package com.lf.coupon.logic.data;

import com.lf.app.App;

/**
 * 常用变量
 */
public class LocalConsts {

    public final static String HOST = App.string("app_host");
    public static String APP_KEY = "";
    public static String APP_KEY_EXCHANGE = "";
    public final static String CODE_VERSION = "1";
}
