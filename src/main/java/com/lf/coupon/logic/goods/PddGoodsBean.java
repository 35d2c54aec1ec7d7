/*
 * Holds one Pinduoduo goods record as plain properties. Each private field has a getter and a
 * setter with the same snake_case name, and a JSON mapper fills the object through those setters,
 * so the JSON key it reads is the part after get or set. Nothing is computed or checked here:
 * whatever the reply holds, or leaves out, is exactly what callers read back.
 */
package com.lf.coupon.logic.goods;

import java.util.List;

/**
 * A Pinduoduo goods, filled by fastjson from the goods lists and the detail reply. Money
 * values are in yuan; coupon times are milliseconds.
 */
public class PddGoodsBean {

    /**
     * goods_sign is text while goods_id is a long, so ids beyond the int limit of 2147483647 still
     * fit; a reply without goods_id leaves it at 0.
     */
    private String goods_sign;
    private long goods_id;
    private String goods_name;
    private String goods_image_url;
    private String goods_thumbnail_url;
    /**
     * List fields stay null, not empty, when the reply lacks the key, so readers must check before
     * iterating. The getter returns the stored list itself, so changes made through it change this
     * bean.
     */
    private List<String> goods_gallery_urls;
    private String goods_type;
    /**
     * The five money fields are doubles that read 0.0 when absent. Binary rounding shows in sums,
     * e.g. 0.1 + 0.2 gives 0.30000000000000004, so amounts shown to users need rounding to two
     * places.
     */
    private double coupons_money;
    private double coupon_discount;
    private double rebate_money;
    private double share_money;
    private double min_group_price;
    /**
     * The coupon times are longs because millisecond counts around 10^12 are far past the int
     * limit. A missing key gives 0, the epoch itself, which this class does not tell apart from a
     * real time.
     */
    private long coupon_start_time;
    private long coupon_end_time;
    /**
     * sales_tip and two_hours_sales are Strings, not numbers, so any reader that compares or adds
     * sales must parse them first.
     */
    private String sales_tip;
    private String mall_name;
    private String promoted_position;
    private String from_where;
    private String share_text;
    /**
     * opt_ids holds boxed Long values, so an element can be null, and unboxing such an element
     * into a long throws a NullPointerException.
     */
    private List<Long> opt_ids;
    private String two_hours_sales;

    public String getGoods_sign() {
        return goods_sign;
    }

    public void setGoods_sign(String goods_sign) {
        this.goods_sign = goods_sign;
    }

    public long getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(long goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_image_url() {
        return goods_image_url;
    }

    public void setGoods_image_url(String goods_image_url) {
        this.goods_image_url = goods_image_url;
    }

    public String getGoods_thumbnail_url() {
        return goods_thumbnail_url;
    }

    public void setGoods_thumbnail_url(String goods_thumbnail_url) {
        this.goods_thumbnail_url = goods_thumbnail_url;
    }

    public List<String> getGoods_gallery_urls() {
        return goods_gallery_urls;
    }

    public void setGoods_gallery_urls(List<String> goods_gallery_urls) {
        this.goods_gallery_urls = goods_gallery_urls;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public double getCoupons_money() {
        return coupons_money;
    }

    public void setCoupons_money(double coupons_money) {
        this.coupons_money = coupons_money;
    }

    public double getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(double coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public double getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(double rebate_money) {
        this.rebate_money = rebate_money;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }

    public double getMin_group_price() {
        return min_group_price;
    }

    public void setMin_group_price(double min_group_price) {
        this.min_group_price = min_group_price;
    }

    public long getCoupon_start_time() {
        return coupon_start_time;
    }

    public void setCoupon_start_time(long coupon_start_time) {
        this.coupon_start_time = coupon_start_time;
    }

    public long getCoupon_end_time() {
        return coupon_end_time;
    }

    public void setCoupon_end_time(long coupon_end_time) {
        this.coupon_end_time = coupon_end_time;
    }

    public String getSales_tip() {
        return sales_tip;
    }

    public void setSales_tip(String sales_tip) {
        this.sales_tip = sales_tip;
    }

    public String getMall_name() {
        return mall_name;
    }

    public void setMall_name(String mall_name) {
        this.mall_name = mall_name;
    }

    public String getPromoted_position() {
        return promoted_position;
    }

    public void setPromoted_position(String promoted_position) {
        this.promoted_position = promoted_position;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public List<Long> getOpt_ids() {
        return opt_ids;
    }

    public void setOpt_ids(List<Long> opt_ids) {
        this.opt_ids = opt_ids;
    }

    public String getTwo_hours_sales() {
        return two_hours_sales;
    }

    public void setTwo_hours_sales(String two_hours_sales) {
        this.two_hours_sales = two_hours_sales;
    }
}
