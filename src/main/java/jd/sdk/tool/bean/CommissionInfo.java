/*
 * Holds a commission amount as a double and its share as an int; both default to 0 and are stored
 * without range checks.
 */
package jd.sdk.tool.bean;

/**
 * 佣金信息
 */
public class CommissionInfo {
    private double commission;
    private int commissionShare;

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommissionShare(int commissionShare) {
        this.commissionShare = commissionShare;
    }

    public int getCommissionShare() {
        return commissionShare;
    }

}
