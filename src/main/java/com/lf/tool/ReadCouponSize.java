/*
 * Holds process-wide static read sizes and sources in goods and main groups, starting at -1 and
 * empty strings.
 */
package com.lf.tool;

public class ReadCouponSize {
    public static int goodsReadSize = -1;
    public static String goodsFromWhere = "";
    public static int maxGoodsReadSize = -1;

    public static int mainReadSize = -1;
    public static String mainFromWhere = "";
    public static int maxMainReadSize = -1;
}
