/*
 * Converts integer cents to yuan: divide100 returns a float, and toIncomeUnit returns a string
 * with two decimals.
 */
package com.my.ui.m;

import java.text.DecimalFormat;

/**
 * 收益金额换算：服务器和界面之间以分为单位传递整数，显示时换成元
 */
public class IncomeUtils {

    /**
     * 分换成元，例如 2950 得到 29.5
     */
    public static float divide100(int value) {
        return value / 100f;
    }

    /**
     * 分换成两位小数的元，例如 50 得到 "0.50"
     */
    public static String toIncomeUnit(int value) {
        return new DecimalFormat("0.00").format(value / 100d);
    }
}
