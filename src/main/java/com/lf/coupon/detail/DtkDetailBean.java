/*
 * Holds the shop logo and the three shop scores as numbers for the detail view. It is a plain bean
 * with getters and setters and no checks.
 */
package com.lf.coupon.detail;

/**
 * Shop part of a goods detail: the shop logo and its three scores (description, shipping, service).
 */
public class DtkDetailBean {
    private String shopLogo;
    /**
     * Unlike MoreDetailBean, which keeps these scores as text, these are doubles and stay 0 when
     * never set.
     */
    private double descScore;
    private double shipScore;
    private double serviceScore;

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public double getDescScore() {
        return descScore;
    }

    public void setDescScore(double descScore) {
        this.descScore = descScore;
    }

    public double getShipScore() {
        return shipScore;
    }

    public void setShipScore(double shipScore) {
        this.shipScore = shipScore;
    }

    public double getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(double serviceScore) {
        this.serviceScore = serviceScore;
    }
}
