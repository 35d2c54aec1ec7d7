/*
 * Carries one share-reward order as getter/setter properties named after their snake_case keys.
 * Nothing is derived or validated, so each value reads back exactly as set, with null Strings and
 * zero numbers for anything never set.
 */
package com.lf.coupon.logic.goods;

/**
 * One order of a shared goods that brought the user a share reward.
 */
public class ShareRewardOrderBean {

    /**
     * goods_id and user_id are Strings here, unlike the long goods_id of PddGoodsBean, so matching
     * ids across the two types needs a conversion first.
     */
    private String goods_id;
    private String platform;
    private String goods_name;
    private String goods_image;
    private String user_id;
    private String order_num;
    private String order_from;
    /**
     * Both times are text, not millisecond longs, so sorting orders by time or doing date
     * arithmetic means parsing them first.
     */
    private String create_time;
    private String update_time;
    /**
     * status defaults to 0 when never set; which values it may take is not decided in this class.
     */
    private int status;
    /**
     * Prices and rewards are doubles, so a running total of many orders collects binary rounding
     * error and should be rounded before display.
     */
    private double goods_price;
    private double share_money;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }
}
