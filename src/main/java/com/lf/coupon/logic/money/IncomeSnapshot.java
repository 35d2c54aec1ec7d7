/*
 * Holds five income amounts. Every setter rounds its argument to two decimal places, half-up,
 * before storing it, so the getters return values already rounded to cents.
 */
package com.lf.coupon.logic.money;

import java.math.BigDecimal;

public class IncomeSnapshot {
    private double money;
    private double flMoney;
    private double hbMoney;
    private double dhMoney;
    private double historyMoney;

    /**
     * 历史收益总额，排除兑换出去的钱的
     * @return
     */
    public double getHistoryMoney() {
        return historyMoney;
    }

    public void setHistoryMoney(double historyMoney) {
        // new BigDecimal(double) takes the exact binary value of the double. So 0.125 rounds to
        // 0.13, while 2.675, which is stored just below that value, rounds to 2.67.
        historyMoney = new BigDecimal(historyMoney).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        this.historyMoney = historyMoney;
    }

    public void setMoney(double money) {
        // Same two-place half-up rounding as setHistoryMoney.
        money = new BigDecimal(money).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        this.money = money;
    }

    public double getMoney() {
        return money;
    }
    public double getFlMoney() {
        return flMoney;
    }

    public void setFlMoney(double flMoney) {
        flMoney = new BigDecimal(flMoney).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        this.flMoney = flMoney;
    }

    public double getHbMoney() {
        return hbMoney;
    }

    public void setHbMoney(double hbMoney) {
        hbMoney = new BigDecimal(hbMoney).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        this.hbMoney = hbMoney;
    }

    public double getDhMoney() {
        return dhMoney;
    }

    public void setDhMoney(double dhMoney) {
        dhMoney = new BigDecimal(dhMoney).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        this.dhMoney = dhMoney;
    }
}
