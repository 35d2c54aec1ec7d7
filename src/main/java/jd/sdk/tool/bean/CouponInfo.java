/*
 * Wraps a list of coupon strings; the getter returns the same list object the setter received, or
 * null if unset.
 */
package jd.sdk.tool.bean;

import java.util.List;

/**
 * 优惠券信息
 *
 */
public class CouponInfo {
    private List<String> couponList;

    public void setCouponList(List<String> couponList) {
        this.couponList = couponList;
    }

    public List<String> getCouponList() {
        return couponList;
    }

}
