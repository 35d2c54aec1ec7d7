/*
 * Holds a shop's name and numeric id. Until set, the name is null and the long id is 0.
 */
package jd.sdk.tool.bean;

/**
 * 店铺信息
 *
 */
public class ShopInfo {
    private String shopName;
    private long shopId;

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public long getShopId() {
        return shopId;
    }

}
