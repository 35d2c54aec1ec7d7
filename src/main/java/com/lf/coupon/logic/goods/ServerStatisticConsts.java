/*
 * Holds the statistic action code sent to the server for going to buy.
 */
package com.lf.coupon.logic.goods;

public class ServerStatisticConsts {

    public static String ACTION_BUY = "1";//点进去去购买

}
