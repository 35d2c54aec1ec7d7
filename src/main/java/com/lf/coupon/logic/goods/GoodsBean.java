/*
 * Holds one goods item parsed from server JSON. The loaders build it with fastjson's
 * JSON.parseObject, which matches JSON keys to these setters by property name, for example
 * "coupons_money" to setCoupons_money. Fields absent from the JSON keep Java defaults: 0 for
 * numbers and null for strings, lists and arrays. Every accessor is a plain get or set except
 * getPromoted_position, which substitutes a default for an empty value.
 */
package com.lf.coupon.logic.goods;

import android.text.TextUtils;

import java.util.List;

public class GoodsBean {

    private int coupons_num;
    private String id;
    /**
     * Money amounts such as this one are doubles, so decimal values like 0.1 are not stored
     * exactly and sums can carry rounding error.
     */
    private double rebate_money;
    private String shop_id;
    private String shop_name;
    private String goods_image;
    private String goods_id;
    private int coupons_residual;
    private String promote_links;
    /**
     * Filled from a JSON array of Category objects. It is null when the key is absent, and an
     * empty list when the array is empty.
     */
    private List<Category> material;
    private String goods_link;
    private double commission;
    private String goods_info_url;
    private String shop_wang;
    private double income_ratio;
    /**
     * Beans from DtkGoodsSortFenyeLoader never carry a negative value here when the key was
     * present, because that loader returns null for such items before building the bean.
     */
    private double coupons_money;
    /**
     * Kept as the raw string from the reply; this class does no parsing of it.
     */
    private String coupons_denomination;
    private String coupons_id;
    private String goods_type;
    /**
     * Held as a String, unlike goods_insales, which is an int, so the value is kept as sent rather
     * than converted to a number.
     */
    private String two_hours_sales;
    private String coupons_link;
    private String shop_type;
    /**
     * The only money amount stored as an int; the others are doubles.
     */
    private int cut_money;
    /**
     * Like start_time, kept as a plain string; no date parsing or ordering check happens here.
     */
    private String end_time;
    private String from_where;
    private String start_time;
    private String goods_name;
    private int goods_insales;
    private double goods_price;
    /**
     * An int rather than a boolean, so any integer the server sends is kept as is.
     */
    private int need_share;
    private String pid;
    private String rec_requestid;
    private String promoted_position;
    private double share_money;
    private String video_url;
    private String share_text;
    /**
     * The getter and setter pass the same array reference, so changing an element through the
     * returned array changes this bean.
     */
    private String[] small_images;

    public double getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(double rebate_money) {
        this.rebate_money = rebate_money;
    }

    public double getCoupons_money() {
        return coupons_money;
    }

    public void setCoupons_money(double coupons_money) {
        this.coupons_money = coupons_money;
    }

    public int getCut_money() {
        return cut_money;
    }

    public void setCut_money(int cut_money) {
        this.cut_money = cut_money;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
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

    public String getGoods_info_url() {
        return goods_info_url;
    }

    public void setGoods_info_url(String goods_info_url) {
        this.goods_info_url = goods_info_url;
    }

    public String getGoods_type() {
        return goods_type;
    }

    public void setGoods_type(String goods_type) {
        this.goods_type = goods_type;
    }

    public String getGoods_link() {
        return goods_link;
    }

    public void setGoods_link(String goods_link) {
        this.goods_link = goods_link;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(double goods_price) {
        this.goods_price = goods_price;
    }

    public double getIncome_ratio() {
        return income_ratio;
    }

    public void setIncome_ratio(double income_ratio) {
        this.income_ratio = income_ratio;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getShop_wang() {
        return shop_wang;
    }

    public void setShop_wang(String shop_wang) {
        this.shop_wang = shop_wang;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getCoupons_id() {
        return coupons_id;
    }

    public void setCoupons_id(String coupons_id) {
        this.coupons_id = coupons_id;
    }

    public int getCoupons_num() {
        return coupons_num;
    }

    public void setCoupons_num(int coupons_num) {
        this.coupons_num = coupons_num;
    }

    public int getCoupons_residual() {
        return coupons_residual;
    }

    public void setCoupons_residual(int coupons_residual) {
        this.coupons_residual = coupons_residual;
    }

    public String getCoupons_denomination() {
        return coupons_denomination;
    }

    public void setCoupons_denomination(String coupons_denomination) {
        this.coupons_denomination = coupons_denomination;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCoupons_link() {
        return coupons_link;
    }

    public void setCoupons_link(String coupons_link) {
        this.coupons_link = coupons_link;
    }

    public String getPromote_links() {
        return promote_links;
    }

    public int getGoods_insales() {
        return goods_insales;
    }

    public void setGoods_insales(int goods_insales) {
        this.goods_insales = goods_insales;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public void setPromote_links(String promote_links) {
        this.promote_links = promote_links;
    }

    public int getNeed_share() {
        return need_share;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }

    public void setNeed_share(int need_share) {
        this.need_share = need_share;
    }

    public String getRec_requestid() {
        return rec_requestid;
    }

    public void setRec_requestid(String rec_requestid) {
        this.rec_requestid = rec_requestid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTwo_hours_sales() {
        return two_hours_sales;
    }

    public void setTwo_hours_sales(String two_hours_sales) {
        this.two_hours_sales = two_hours_sales;
    }

    /**
     * Example: null or "" gives "default", while a single space is returned unchanged, because
     * TextUtils.isEmpty checks only for null and zero length. The field itself keeps whatever was
     * set.
     */
    public String getPromoted_position() {
        return TextUtils.isEmpty(promoted_position) ? "default" : promoted_position;
    }

    public void setPromoted_position(String promoted_position) {
        this.promoted_position = promoted_position;
    }

    public String[] getSmall_images() {
        return small_images;
    }

    public void setSmall_images(String[] small_images) {
        this.small_images = small_images;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this bean's
     * material.
     */
    public List<Category> getMaterial() {
        return material;
    }

    public void setMaterial(List<Category> material) {
        this.material = material;
    }
}
