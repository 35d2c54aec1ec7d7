package com.lf.coupon.logic.goods;

/**
 * Sum of the user's share rewards: number of orders and money.
 */
public class TotalShareRewardBean {

    private int num;
    private double share_money;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }
}
