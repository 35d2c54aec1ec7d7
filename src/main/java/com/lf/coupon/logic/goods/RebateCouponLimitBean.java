package com.lf.coupon.logic.goods;

/**
 * One use limit of a rebate coupon (RebateCouponBean.use_limit_list, limit_list); no
 * field is read by the app.
 */
public class RebateCouponLimitBean {
}
