package com.lf.coupon;

import org.android.agoo.mezu.MeizuPushReceiver;

/**
 * 魅族 Push相关的receiver
 */
public class MeizuReceiver extends MeizuPushReceiver {

}
