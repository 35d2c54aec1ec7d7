/*
 * Keeps one rebate order as plain properties that are set one at a time. No field depends on
 * another and nothing is checked, so an order can hold any mix of set and unset values: null for
 * unset Strings and 0.0 for an unset deduction_price.
 */
package com.lf.coupon.logic.rebate;

/**
 * One rebate order, filled field by field by RebateRecordFenYeLoader.
 */
public class RebateOrder {

    private String detail_order_id;
    private String auction_id;
    /**
     * real_pay and auction_amount are Strings, so totals over several orders need parsing first;
     * adding them as text joins them, e.g. "12.50" + "3" gives "12.503".
     */
    private String real_pay;
    private String auction_pict_url;
    private String auction_title;
    private String auction_amount;
    private String order_type;
    private String platform;
    private String goods_id;
    /**
     * deduction_price is the only numeric field. As a double it reads 0.0 both when never set and
     * when truly zero, so the two cases cannot be told apart.
     */
    private double deduction_price;

    public String getDetail_order_id() {
        return detail_order_id;
    }

    public void setDetail_order_id(String detail_order_id) {
        this.detail_order_id = detail_order_id;
    }

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getReal_pay() {
        return real_pay;
    }

    public void setReal_pay(String real_pay) {
        this.real_pay = real_pay;
    }

    public String getAuction_pict_url() {
        return auction_pict_url;
    }

    public void setAuction_pict_url(String auction_pict_url) {
        this.auction_pict_url = auction_pict_url;
    }

    public String getAuction_title() {
        return auction_title;
    }

    public void setAuction_title(String auction_title) {
        this.auction_title = auction_title;
    }

    public String getAuction_amount() {
        return auction_amount;
    }

    public void setAuction_amount(String auction_amount) {
        this.auction_amount = auction_amount;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public double getDeduction_price() {
        return deduction_price;
    }

    public void setDeduction_price(double deduction_price) {
        this.deduction_price = deduction_price;
    }
}
