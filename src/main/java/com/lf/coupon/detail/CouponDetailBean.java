/*
 * A plain data holder of thirteen string fields, each with a getter and a setter and no other
 * logic, so every field is null until its setter is called.
 */
package com.lf.coupon.detail;

/**
 * Nothing here checks or converts values, so callers must handle a null or empty string from any
 * getter.
 */
public class CouponDetailBean {
    private String descInfo;//文本描述
    private String skuInfo; //sku信息
    private String priceInfo;  //优惠价
    private String itemInfo;  //商品信息
    private String rateInfo;  //评论信息
    private String stockInfo; //库存管理
    private String mobileDescInfo; //手机描述
    private String sellerInfo;  //卖家信息
    private String deliveryInfo;   //运费模板
    private String storeInfo;  //店铺信息
    private String itemBuyInfo;  //商品购买信息
    private String couponInfo;  //优惠券信息表
    /**
     * Unlike the other fields it carries no label, but it behaves the same: it holds whatever
     * string was last set.
     */
    private String devInfo;

    public String getDescInfo() {
        return descInfo;
    }

    /**
     * Each setter stores the argument as given, with no trimming, validation or null check, and
     * overwrites any earlier value.
     */
    public void setDescInfo(String descInfo) {
        this.descInfo = descInfo;
    }

    public String getSkuInfo() {
        return skuInfo;
    }

    public void setSkuInfo(String skuInfo) {
        this.skuInfo = skuInfo;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(String rateInfo) {
        this.rateInfo = rateInfo;
    }

    public String getStockInfo() {
        return stockInfo;
    }

    public void setStockInfo(String stockInfo) {
        this.stockInfo = stockInfo;
    }

    public String getMobileDescInfo() {
        return mobileDescInfo;
    }

    public void setMobileDescInfo(String mobileDescInfo) {
        this.mobileDescInfo = mobileDescInfo;
    }

    public String getSellerInfo() {
        return sellerInfo;
    }

    public void setSellerInfo(String sellerInfo) {
        this.sellerInfo = sellerInfo;
    }

    public String getDeliveryInfo() {
        return deliveryInfo;
    }

    public void setDeliveryInfo(String deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public String getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(String storeInfo) {
        this.storeInfo = storeInfo;
    }

    public String getItemBuyInfo() {
        return itemBuyInfo;
    }

    public void setItemBuyInfo(String itemBuyInfo) {
        this.itemBuyInfo = itemBuyInfo;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    /**
     * A getter returns exactly the last value set, or null if the setter was never called.
     */
    public String getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(String devInfo) {
        this.devInfo = devInfo;
    }
}
