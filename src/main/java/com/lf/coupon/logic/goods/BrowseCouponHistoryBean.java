/*
 * Holds one entry of the browsing history: an id, the goods serialised as a JSON string, and the
 * time it was browsed.
 */
package com.lf.coupon.logic.goods;

/**
 * One browsed goods kept by HistoryManager: goodsBean is the goods as JSON.
 */
public class BrowseCouponHistoryBean {

    private String id;
    /**
     * Stored as JSON text rather than as an object, so it must be parsed back into a goods before
     * it is shown.
     */
    private String goodsBean;
    private long browseCouponTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsBean() {
        return goodsBean;
    }

    public void setGoodsBean(String goodsBean) {
        this.goodsBean = goodsBean;
    }

    public long getBrowseCouponTime() {
        return browseCouponTime;
    }

    public void setBrowseCouponTime(long browseCouponTime) {
        this.browseCouponTime = browseCouponTime;
    }
}
