/*
 * Holds one team order read from JSON. There are no setters or constructor arguments, so a
 * reflective parser fills the fields. Any field missing from the reply stays null, 0 or 0.0, and a
 * missing status therefore reads as 0.
 */
package com.zc.coupon.zc.loader;

/**
 * 团队订单（Gson 按字段名解析）：状态 0 未到账、1 已到账、其他为已失效
 */
public class TeamOrderBean {

    private String order_num;
    private String create_time;
    private String update_time;
    private String buyer_name;
    private String click_user_id;
    private int status;
    private double share_money;

    public String getOrder_num() {
        return order_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public String getClick_user_id() {
        return click_user_id;
    }

    public int getStatus() {
        return status;
    }

    public double getShare_money() {
        return share_money;
    }
}
