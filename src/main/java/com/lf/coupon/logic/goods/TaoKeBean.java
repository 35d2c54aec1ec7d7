/*
 * Holds one Taobao search result as mutable properties whose getter and setter names match the
 * keys they are filled from. SearchTaoKeBean extends this class, so every property here is also
 * carried by a search-history item. No field is derived from another.
 */
package com.lf.coupon.logic.goods;

/**
 * A Taobao goods of the recommend search, built by SearchRecommendLoader.
 */
public class TaoKeBean {

    private String item_url;
    private String nick;
    /**
     * num_iid is a long, so item ids beyond the int range fit; when the key is absent it stays 0.
     */
    private long num_iid;
    private String pict_url;
    private String provcity;
    /**
     * reserve_price and zk_final_price are Strings, unlike share_money, so arithmetic needs
     * parsing first: Double.parseDouble("19.90") gives 19.9, while a null value throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    private String reserve_price;
    private int seller_id;
    /**
     * The getter hands out the stored array itself, so writing into it changes this bean's preview
     * images.
     */
    private String[] previewimage;
    private String title;
    private int user_type;
    /**
     * user_type and volume are ints that read 0 both when absent and when truly zero.
     */
    private int volume;
    private String zk_final_price;
    /**
     * tkRate keeps camelCase while its neighbours use snake_case, so its JSON key is exactly
     * "tkRate"; renaming the accessors changes the key that is bound.
     */
    private String tkRate;
    private String from_where;
    private double share_money;

    public String getItem_url() {
        return item_url;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public long getNum_iid() {
        return num_iid;
    }

    public void setNum_iid(long num_iid) {
        this.num_iid = num_iid;
    }

    public String getPict_url() {
        return pict_url;
    }

    public void setPict_url(String pict_url) {
        this.pict_url = pict_url;
    }

    public String getProvcity() {
        return provcity;
    }

    public void setProvcity(String provcity) {
        this.provcity = provcity;
    }

    public String getReserve_price() {
        return reserve_price;
    }

    public void setReserve_price(String reserve_price) {
        this.reserve_price = reserve_price;
    }

    public int getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(int seller_id) {
        this.seller_id = seller_id;
    }

    public String[] getPreviewimage() {
        return previewimage;
    }

    public void setPreviewimage(String[] previewimage) {
        this.previewimage = previewimage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }

    public void setZk_final_price(String zk_final_price) {
        this.zk_final_price = zk_final_price;
    }

    public String getTkRate() {
        return tkRate;
    }

    public void setTkRate(String tkRate) {
        this.tkRate = tkRate;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public double getShare_money() {
        return share_money;
    }

    public void setShare_money(double share_money) {
        this.share_money = share_money;
    }
}
