/*
 * Data holder for one recommended goods item: links, seller and shop, prices, commission rate,
 * sales and preview images, all under camelCase names. It has no rebate or share fields. Every
 * accessor only reads or writes its field, with no checks or defaults.
 */
package com.lf.coupon.logic.goods;

import java.util.List;

//推荐的商品   没有红利和分享信息
public class RecommendBean {
    /** 包含推广信息的宝贝链接. */
    private String clickUrl;
    /** 宝贝链接. */
    private String itemUrl;
    /**店铺名称*/
    private String nick;
    /** 宝贝id. */
    private long numIid;
    /** 宝贝主图. */
    private String pictUrl;
    /** 省市. */
    private String provcity;
    /** 宝贝原始价格. */
    private String reservePrice;
    /** 卖家id. */
    private int sellerId;
    /** 商铺名称 */
    private String shopTitle;
    /** 预览图 图片链接地址列表 */
    private List<String> smallImages;
    /** 宝贝标题. */
    private String title;
    /** 佣金比例，如P = 9.00%. */
    private String tkRate;
    /** 卖家类型，0集市非0商城. */
    private int userType;
    /** 30天销量. */
    private int volume;
    /** 宝贝促销价格. */
    private String zkFinalPrice;
    /** 无线端专享折扣价，大于0时，表示是专享折扣价. */
    private String zkFinalPriceWap;

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    /**
     * The item id is a long while sellerId is an int, so the two cannot share one numeric type in
     * caller code.
     */
    public void setNumIid(long numIid) {
        this.numIid = numIid;
    }

    public long getNumIid() {
        return numIid;
    }

    public void setPictUrl(String pictUrl) {
        this.pictUrl = pictUrl;
    }

    public String getPictUrl() {
        return pictUrl;
    }

    public void setProvcity(String provcity) {
        this.provcity = provcity;
    }

    public String getProvcity() {
        return provcity;
    }

    /**
     * Prices are kept as the text received, so a caller must parse them before doing arithmetic or
     * comparing them.
     */
    public void setReservePrice(String reservePrice) {
        this.reservePrice = reservePrice;
    }

    public String getReservePrice() {
        return reservePrice;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setSmallImages(List<String> smallImages) {
        this.smallImages = smallImages;
    }

    /**
     * Returns the list held by this bean; a caller that edits it edits the bean's images too.
     */
    public List<String> getSmallImages() {
        return smallImages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stored as given. The field comment shows a form like 9.00%, so the text may not parse as a
     * plain number without stripping the sign.
     */
    public void setTkRate(String tkRate) {
        this.tkRate = tkRate;
    }

    public String getTkRate() {
        return tkRate;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setZkFinalPrice(String zkFinalPrice) {
        this.zkFinalPrice = zkFinalPrice;
    }

    public String getZkFinalPrice() {
        return zkFinalPrice;
    }

    /**
     * Kept as text. By the field comment, only a value above 0 marks a wireless-only price, so a
     * caller must parse it before that test.
     */
    public void setZkFinalPriceWap(String zkFinalPriceWap) {
        this.zkFinalPriceWap = zkFinalPriceWap;
    }

    public String getZkFinalPriceWap() {
        return zkFinalPriceWap;
    }
}
