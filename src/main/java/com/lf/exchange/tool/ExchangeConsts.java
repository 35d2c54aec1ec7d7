/*
 * String constants for the exchange module: goods type codes that are compared as strings, the
 * broadcast action used to refresh the exchange success screen, and the text of the exchange
 * result states. Most type codes are digit strings, but the electronic coupon entry is a literal
 * word, so comparisons against it need that word and not a number.
 */
package com.lf.exchange.tool;

public class ExchangeConsts
{
    /* QQ币 */
    public static final String QCash = "7";
    /* 手机充值 */
    public static final String PHONE_CHARGES = "5";
    /* 实物 */
    public static final String GOODS = "3";
    /* 电子券 */
    public static final String ELECTRONIC_COUPONS = "电子券";
    /* 淘宝卡*/
    public static final String ALIPAY = "6";


    /* 广播回调 */
    /* 广播刷新兑换成功界面 */
    public static final String BROADCAST_EXCHANGE_SCUUESS = "com.lf.mm.exchange.success";

    /* 兑换返回码 */
    /* 兑换成功 */
    public static final String EXCHANGE_SUCCESS = "兑换成功";
    /* 兑换失败 */
    public static final String EXCHANGE_FAIL = "兑换失败";
    /* 审核中 */
    public static final String EXCHANGE_ING = "审核中";
}
